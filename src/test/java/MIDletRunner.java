/*
 * A JUnit runner that shares one headless MicroEmulator but builds a new MIDlet class loader for
 * each test method. It then runs the method reflectively on an instance of the test class loaded
 * through that loader. The emulator is built lazily on first use. It gets in-memory record stores,
 * an emulator context whose platformRequest can refuse one URL named by a system property, and
 * application properties read from system properties under PROPERTY. Around each test the runner
 * deletes the record stores first. Afterwards it clears the prefixed properties and calls
 * destroyApp on the MIDlet instance that the test's loader sees.
 */
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.JadProperties;

/**
 * Runs each test on a freshly started phone: MicroEmulator's device set up as org.microemu.app.Headless does, and
 * the game's classes (and the test's) loaded anew through the emulator's MIDlet class loader, as the emulator loads
 * a MIDlet. The record stores live in memory, emptied before each test.
 */
public class MIDletRunner extends BlockJUnit4ClassRunner
{
    // Prefix of the system properties that a test sets as application properties
    static final String PROPERTY = "test.app.";

    /**
     * Created by the first newPhone call and reused by every later test; only the class loader is
     * new per test.
     */
    private static Common emulator;

    public MIDletRunner(final Class<?> test) throws InitializationError
    {
        super(test);
    }

    /**
     * Synchronized so the null check and the creation of the emulator happen as one step, even if
     * runners call this concurrently.
     */
    private static synchronized ClassLoader newPhone() throws Exception
    {
        if (emulator == null)
        {
            final Headless headless = new Headless();
            // Headless keeps its Common in a private field, read by reflection; the Headless
            // object serves only to build it.
            final Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(headless);
            // Passed to initParams in the same form as command-line arguments.
            final List<String> params = new ArrayList<String>();
            params.add("--rms");
            params.add("memory");
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            // The phone's browser: it refuses a link that a test names
            final Field context = Common.class.getDeclaredField("emulatorContext");
            context.setAccessible(true);
            final EmulatorContext phone = (EmulatorContext) context.get(emulator);
            // The replacement context forwards every method except platformRequest to the original
            // context, captured as phone before the field is overwritten.
            context.set(emulator, new EmulatorContext()
            {
                public DisplayComponent getDisplayComponent()
                {
                    return phone.getDisplayComponent();
                }

                public InputMethod getDeviceInputMethod()
                {
                    return phone.getDeviceInputMethod();
                }

                public DeviceDisplay getDeviceDisplay()
                {
                    return phone.getDeviceDisplay();
                }

                public FontManager getDeviceFontManager()
                {
                    return phone.getDeviceFontManager();
                }

                public InputStream getResourceAsStream(final String name)
                {
                    return phone.getResourceAsStream(name);
                }

                public boolean platformRequest(final String url)
                {
                    // With the property unset, getProperty returns null and equals is false, so
                    // every link goes to the original context.
                    if (url.equals(System.getProperty(PROPERTY + "refuse")))
                    {
                        // raise throws the checked ConnectionNotFoundException through a method
                        // that does not declare it; the type argument makes the compiler accept
                        // it.
                        MIDletRunner.<RuntimeException> raise(new ConnectionNotFoundException(url));
                    }
                    return phone.platformRequest(url);
                }
            });
            final Field jad = Common.class.getDeclaredField("jad");
            jad.setAccessible(true);
            // Each application property lookup becomes System.getProperty(PROPERTY + name), so a
            // property no test set reads as null.
            jad.set(emulator, new JadProperties()
            {
                @Override
                public String getProperty(final String name)
                {
                    return System.getProperty(PROPERTY + name);
                }
            });
        }
        // createMIDletClassLoader is not public in Common, so it is reached by reflection.
        final Method create = Common.class.getDeclaredMethod("createMIDletClassLoader", boolean.class);
        create.setAccessible(true);
        final MIDletClassLoader loader = (MIDletClassLoader) create.invoke(emulator, Boolean.TRUE);
        loader.addClassURL("DCHook");
        loader.addClassURL(MIDletRunner.class.getName());
        loader.addClassURL("org.junit.Assert");
        return loader;
    }

    /**
     * Casting to the caller's type parameter lets a checked exception be thrown without a throws
     * clause; the cast is unchecked and never fails at run time.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method, final Object ignored)
    {
        return new Statement()
        {
            @Override
            public void evaluate() throws Throwable
            {
                final ClassLoader loader = newPhone();
                // A phone with empty record stores for each test
                emulator.getRecordStoreManager().deleteStores();
                // Loading the test class by name through the new loader gives it the copies of the
                // game classes that this loader defines, with their static fields fresh.
                final Class<?> test = loader.loadClass(getTestClass().getName());
                try
                {
                    // Only public no-argument test methods can be found this way.
                    test.getMethod(method.getName()).invoke(test.newInstance());
                }
                catch (final InvocationTargetException e)
                {
                    // Unwraps the reflection wrapper so JUnit reports the test's own assertion
                    // failure or exception.
                    throw e.getCause();
                }
                finally
                {
                    // Application properties a test set
                    for (final Object name : System.getProperties().keySet().toArray())
                    {
                        if (((String) name).startsWith(PROPERTY))
                        {
                            System.clearProperty((String) name);
                        }
                    }
                    // End the frame loop of this test's MIDlet
                    final Class<?> base = loader.loadClass("BaseCanvas");
                    final Object midlet = base.getField("instance").get(null);
                    // Null when the test never started the MIDlet; then there is nothing to
                    // destroy.
                    if (midlet != null)
                    {
                        // getDeclaredMethod finds destroyApp because BaseCanvas declares it
                        // itself; setAccessible allows the call even if it is not public.
                        final Method destroy = base.getDeclaredMethod("destroyApp", boolean.class);
                        destroy.setAccessible(true);
                        destroy.invoke(midlet, Boolean.TRUE);
                    }
                }
            }
        };
    }
}
