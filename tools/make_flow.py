#!/usr/bin/env python3
"""Writes the game's script and screen data, resource 65556, in the format GameLayer and DCHook read, and the
more-games entries, resource 65560, as GameCanvas reads them.

Run from the project's root: python3 tools/make_flow.py
"""
import struct

OUT = 'src/main/resources/65556'
NONE = 255

# A group with no steps: its LOAD only builds menus again, from the game's state, before they are shown
MENUS = 1

# Opcodes (GameLayer)
SHOW, SHOWFAST, GOTO, IF, CMD, EVENT, ACTION, LOAD, RELEASE, HOLD, BACK = range(11)

# Softkey commands (resource 1703951): 1 select, 2 yes, 5 back, 6 exit, 7 no, 13 back, 15 continue, 32 next
SELECT, YES, BACK_KEY, EXIT, NO, BACK_AGAIN, CONTINUE, NEXT = 1, 2, 5, 6, 7, 13, 15, 32

# Labels the game's own code jumps to, pinned to their numbers; 0 stays on the screen (a blocked frame answers 0)
PINNED = {'stay': 0, 'match_left': 9, 'match': 11, 'standings': 12, 'result': 13, 'guide_detail': 14,
          'guide_left': 15, 'shop_left': 16, 'help_left': 20, 'free_done': 21, 'match_start': 22, 'match_result': 23, 'league_match_end': 10, 'free_legend': 17, 'free_left': 18, 'free_no_baits': 19}


class Flow:
    def __init__(self):
        self.code = bytearray()
        self.labels = dict(PINNED)
        self.positions = {}
        self.fixups = []

    def label(self, name):
        if name not in self.labels:
            used = set(self.labels.values())
            self.labels[name] = next(n for n in range(256) if n not in used)
        return self.labels[name]

    def at(self, *names):
        for name in names:
            self.label(name)
            self.positions[name] = len(self.code)

    def op(self, code, *args):
        self.code.append(code)
        for kind, value in args:
            if kind == 'b':
                self.code.append(value & 0xFF)
            elif kind == 's':
                self.code += struct.pack('>h', value)
            elif kind == 'i':
                self.code += struct.pack('>i', value)
            elif kind == 'l':
                self.code.append(self.label(value))

    def show(self, screen): self.op(SHOW, ('i', screen))
    def goto(self, name): self.op(GOTO, ('l', name))
    def if_(self, query, name): self.op(IF, ('b', query), ('l', name))
    def cmd(self, command): self.op(CMD, ('b', command))
    def event(self, event): self.op(EVENT, ('i', event))
    def action(self, screen, choice): self.op(ACTION, ('i', screen), ('b', choice))
    def release(self, group): self.op(RELEASE, ('b', group))
    def hold(self): self.op(HOLD)
    def back(self): self.op(BACK)

    def load(self, group, group2=NONE, screens=()):
        self.op(LOAD, ('b', group), ('b', group2), ('b', len(screens)), *[('i', s) for s in screens])


# ---------------------------------------------------------------------------
#  Screen data (DCHook's builder)
# ---------------------------------------------------------------------------

def none():
    return b'\x00'


def text(id):
    return struct.pack('>i', id)


def option(text_id, target):
    return b'\x00' + text(text_id) + none() + bytes([target])


def choice(text_id, choice_ids, target):
    return b'\x01' + text(text_id) + none() + bytes([len(choice_ids)]) + b''.join(text(c) for c in choice_ids) + none() + bytes([target])


def range_(text_id, lo, hi, target):
    return b'\x02' + text(text_id) + none() + bytes([lo, hi, target])


def label(text_id):
    return b'\x04' + text(text_id) + none()


def screen(flow, items=(), title=-1, columns=1, item_align=3, style=1, title_align=1, left=(NONE, None), right=(NONE, None)):
    def key(k):
        command, target = k
        return bytes([command, NONE if target is None else flow.label(target)])
    return (bytes([len(items), columns, item_align, style]) + text(title) + none() + bytes([title_align])
            + key(left) + key(right) + b''.join(items(flow) if callable(items) else items))


def write():
    f = Flow()
    t = f.label  # item targets are labels

    screens = {
        # main menu; isItemVisible hides 5, 6, 10, 12, 14 and shows 0, 1, 9 as the title and G+ allow
        0: screen(f, [option(41, t('title_again')), option(61, t('gplus_first')), option(62, t('league')),
                      option(63, t('free')), option(64, t('guide')), option(65, NONE), option(66, NONE),
                      option(67, t('portal')), option(68, t('options')), option(69, t('gplus')), option(70, NONE),
                      option(71, t('stats')), option(72, NONE), option(73, t('help')), option(74, NONE)],
                  left=(SELECT, None), right=(EXIT, 'exit')),
        # options; 3 shows the sound level at item 1, 8 at item 2
        3: screen(f, [option(81, NONE), range_(82, 0, 5, t('sound3')), option(83, NONE), option(84, NONE),
                      option(85, NONE), option(87, t('reset3_ask'))],
                  title=80, left=(SELECT, None), right=(BACK_KEY, None)),
        8: screen(f, [option(87, t('reset8_ask')), option(81, NONE), range_(82, 0, 5, t('sound8')),
                      option(84, NONE), option(85, NONE)],
                  title=80, left=(SELECT, None), right=(BACK_KEY, None)),
        14: screen(f, [label(90)], title=89, style=4, left=(YES, 'reset3'), right=(NO, None)),
        15: screen(f, [label(90)], title=89, style=4, left=(YES, 'reset8'), right=(NO, None)),
        18: screen(f, [option(91, t('continue')), option(92, t('new_league')), option(68, t('options8')),
                       option(74, t('tackle')), option(118, t('teams')), option(65, t('shop'))],
                  title=62, left=(SELECT, None), right=(BACK_KEY, 'main')),
        20: screen(f, [label(159)], title=63, style=4, left=(NEXT, 'free_go'), right=(BACK_KEY, None)),
        23: screen(f, [], right=(BACK_KEY, None)),
        # the league: its choice, the team, the locked message, the first match's hint
        65537: screen(f, [option(100, t('league_chosen')), option(101, t('league_chosen')), option(102, t('league_chosen'))],
                      title=62, left=(SELECT, None), right=(BACK_KEY, None)),
        65536: screen(f, [option(n, t('team_chosen')) for n in (177, 184, 187, 188, 180, 178, 185, 189, 183, 182, 190, 186, 176, 181, 179, 191)],
                      title=117, left=(SELECT, None), right=(BACK_KEY, None)),
        19: screen(f, [label(-2)], style=4, right=(BACK_KEY, None)),
        16: screen(f, [label(116)], title=73, style=4, left=(CONTINUE, 'hint_seen')),
        # a round's fixtures, the standings, the season's result, the next league opened, the upgrades
        65538: screen(f, [], left=(NEXT, 'round_go'), right=(BACK_KEY, 'league')),
        65540: screen(f, [], left=(CONTINUE, 'after_round'), right=(BACK_AGAIN, 'after_round')),
        65541: screen(f, [], left=(CONTINUE, 'result_next')),
        65543: screen(f, [label(-2)], style=4, left=(CONTINUE, 'upgrade_check')),
        65539: screen(f, [option(-2, t('upgraded')), option(-2, t('upgraded')), option(-2, t('upgraded'))],
                      title=125, left=(SELECT, 'upgraded')),
        65544: screen(f, [label(-2), label(-2), label(-2)], title=125, left=(CONTINUE, 'season_over')),
        65542: screen(f, [label(115)], style=4, left=(CONTINUE, 'champion_seen')),
        # a fish kind's page in the guide, which GameCanvas fills
        21: screen(f, [], right=(BACK_KEY, None)),
        # the in-match menu
        38: screen(f, [option(96, t('resume')), option(97, t('restart')), option(68, t('options8')), option(99, t('quit'))],
                   title=95, style=4, left=(SELECT, None)),
        51: screen(f, [label(94)], title=93, style=4, left=(SELECT, None), right=(EXIT, None)),
    }

    # Start: fonts and save game, the start-up art and every menu; the logo; the title when its option is set
    f.load(0, 4, sorted(screens))
    f.show(25)
    f.release(4)
    f.if_(53, 'title')
    f.at('main')
    f.load(MENUS, NONE, [0])
    f.show(0)
    f.at('title')
    f.load(3)
    f.show(29)
    f.goto('main')
    f.at('title_again')
    f.action(31, 1)
    f.show(31)
    f.at('gplus_first')
    f.cmd(2)
    f.action(27, 1)
    f.show(27)
    f.at('gplus')
    f.action(28, 1)
    f.show(28)
    f.at('league')
    f.load(MENUS, NONE, [18])
    f.show(18)
    f.at('continue')
    f.if_(66, 'round')
    f.at('new_league')
    f.show(65537)
    f.at('league_chosen')
    f.cmd(0)
    f.if_(61, 'locked')
    f.show(65536)
    f.at('locked')
    f.show(19)
    f.at('team_chosen')
    f.cmd(0)
    f.cmd(22)
    f.at('round')
    f.show(65538)
    f.at('round_go')
    f.cmd(3)
    f.if_(72, 'first_hint')
    f.at('round_load')
    f.load(2, 8)
    f.show(44)
    f.at('first_hint')
    f.show(16)
    f.at('hint_seen')
    f.event(41)
    f.goto('round_load')
    f.at('match')
    f.show(36)
    f.at('match_start')
    f.show(32)
    f.at('standings')
    f.show(65540)
    f.at('after_round')
    f.if_(63, 'season_end')
    f.release(2)
    f.release(8)
    f.goto('round')
    f.at('season_end')
    f.show(47)
    f.at('result')
    f.show(65541)
    f.at('result_next')
    f.release(2)
    f.release(8)
    f.if_(68, 'unlocked')
    f.goto('upgrade_check')
    f.at('unlocked')
    f.show(65543)
    f.at('upgrade_check')
    f.if_(64, 'upgrade')
    f.goto('season_over')
    f.at('upgrade')
    f.load(MENUS, NONE, [65539])
    f.show(65539)
    f.at('upgraded')
    f.cmd(0)
    f.show(65544)
    f.at('season_over')
    f.if_(65, 'champion')
    f.goto('main')
    f.at('champion')
    f.if_(75, 'champion_show')
    f.goto('main')
    f.at('champion_show')
    f.show(65542)
    f.at('champion_seen')
    f.event(65542)
    f.goto('main')
    f.at('options8')
    f.show(8)
    f.at('free')
    f.cmd(4)
    f.show(20)
    f.at('free_go')
    f.load(2)
    f.show(39)
    # Free fishing: its result when the legend is landed or the baits are gone, or leaving it
    f.at('free_legend')
    f.load(11)
    f.show(49)
    f.at('free_no_baits')
    f.load(11)
    f.show(48)
    f.at('free_done')
    f.release(11)
    f.at('free_left')
    f.action(39, 0)
    f.release(2)
    f.goto('main')
    # A match left or interrupted: the in-match menu
    f.at('match_left')
    f.show(38)
    f.at('resume')
    f.cmd(11)
    f.if_(62, 'free_back')
    f.show(32)
    f.at('free_back')
    f.show(39)
    f.at('restart')
    f.if_(62, 'free_restart')
    f.cmd(8)
    f.show(32)
    f.at('free_restart')
    f.cmd(20)
    f.show(39)
    f.at('quit')
    f.action(38, 0)
    f.release(2)
    f.release(8)
    f.goto('main')
    f.at('league_match_end')
    f.cmd(16)
    f.show(37)
    f.at('match_result')
    f.show(46)
    f.at('guide')
    f.load(9)
    f.show(40)
    f.at('guide_detail')
    f.show(21)
    f.at('guide_left')
    f.release(9)
    f.back()
    f.at('tackle')
    f.load(8)
    f.show(41)
    f.at('teams')
    f.load(8)
    f.show(42)
    f.at('shop')
    f.load(8)
    f.show(43)
    f.at('shop_left')
    f.release(8)
    f.back()
    f.at('portal')
    f.show(50)
    f.at('options')
    f.show(3)
    f.at('stats')
    f.show(23)
    f.at('help')
    f.load(2)
    f.show(45)
    f.at('help_left')
    f.release(2)
    f.back()
    f.at('exit')
    f.show(51)
    f.hold()
    f.at('sound3')
    f.cmd(28)
    f.hold()
    f.at('sound8')
    f.cmd(13)
    f.hold()
    f.at('reset3_ask')
    f.show(14)
    f.at('reset3')
    f.cmd(14)
    f.back()
    f.at('reset8_ask')
    f.show(15)
    f.at('reset8')
    f.cmd(15)
    f.back()

    f.at('stay')
    f.hold()

    missing = [n for n in f.labels if n not in f.positions]
    assert not missing, missing
    labels = [-1] * (max(f.labels.values()) + 1)
    for name, number in f.labels.items():
        labels[number] = f.positions[name]

    data = bytearray()
    offsets = []
    for sid in sorted(screens):
        offsets.append((sid, len(data)))
        data += screens[sid]

    out = struct.pack('>i', len(f.code)) + bytes(f.code)
    out += bytes([len(labels)]) + b''.join(struct.pack('>i', p) for p in labels)
    out += struct.pack('>i', len(offsets)) + b''.join(struct.pack('>ii', sid, o) for sid, o in offsets)
    out += bytes(data)
    with open(OUT, 'wb') as fh:
        fh.write(out)


def write_more_games():
    # One entry a game: title text, picture, description text, link text (\"nolink\" for none)
    games = [(262, 65633, 265, 268), (263, 65634, 266, 269), (264, 65635, 267, 270)]
    with open('src/main/resources/65560', 'wb') as fh:
        fh.write(bytes([len(games)]) + b''.join(struct.pack('>iiii', *game) for game in games))


if __name__ == '__main__':
    write()
    write_more_games()
