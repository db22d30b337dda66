/*
 * Runs tests with a Robolectric runner that answers Runtime.exec calls made from AppUtils.
 * findInterceptors adds TopInterceptor to the default interceptors, and createClassLoaderConfig
 * instruments AppUtils so its exec calls reach that interceptor. Both handle() and
 * getMethodHandle() route a call to the static exec(Runtime, String). There, a command starting
 * with "/system/bin/top" gets a Process whose output is LISTING, and any other command runs on the
 * host.
 */
package com.zenrinor.launcher.tools;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Test host only: a device has /system/bin/top, this host has not. The runner answers the app's
 * Runtime.exec("/system/bin/top -n 1") (in AppUtils, the process list of the boost and the cooler)
 * with the listing a device's top prints: its header, a system row and the row of an installed app.
 */
public class DeviceTop extends RobolectricTestRunner {
    /** com.example.mail runs with a 50 MB resident set. */
    public static final String LISTING = "User 5%, System 3%, IOW 0%, IRQ 0%\n"
            + "  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name\n"
            + "  321  0   1% S     3   9000K   2000K  fg root     /system/bin/vold\n"
            + " 1234  0   4% S    40 900000K     50M  bg u0_a50   com.example.mail\n";

    public DeviceTop(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // Starts from the default interceptors so they stay active, then adds the top interceptor.
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new TopInterceptor());
        return interceptors;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // calls are intercepted in instrumented classes only
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass("com.zenrinor.launcher.tools.cpucooler.util.AppUtils").build();
    }

    /** Made again inside the sandbox by its class name: public, with a public constructor. */
    public static class TopInterceptor extends Interceptor {
        public TopInterceptor() {
            // Matches calls to Runtime's exec by class and method name; the handlers below take
            // the first argument as a String command.
            super(new MethodRef(Runtime.class, "exec"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            // value is the Runtime the call was made on, params its arguments; the result replaces
            // the call's return value.
            return (theClass, value, params) -> {
                try {
                    return exec((Runtime) value, (String) params[0]);
                } catch (IOException e) {
                    // IOException from a real exec is wrapped, since the function cannot throw
                    // checked exceptions.
                    throw new RuntimeException(e);
                }
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            // The handle takes the receiver as its first argument, (Runtime, String) to Process,
            // the shape of the instance call exec(String).
            return MethodHandles.lookup().findStatic(TopInterceptor.class, "exec",
                    MethodType.methodType(Process.class, Runtime.class, String.class));
        }

        public static Process exec(Runtime runtime, String command) throws IOException {
            // A prefix test, so "/system/bin/top -n 1" and its options all match; every other
            // command runs on the host.
            if (!command.startsWith("/system/bin/top")) {
                return runtime.exec(command);
            }
            // The listing is encoded once per call; each getInputStream() returns a new stream
            // from its start, so a second read sees the whole listing again.
            final byte[] out = LISTING.getBytes(StandardCharsets.UTF_8);
            return new Process() {
                @Override
                public OutputStream getOutputStream() {
                    // Whatever is written to the process is discarded.
                    return new ByteArrayOutputStream();
                }

                @Override
                public InputStream getInputStream() {
                    return new ByteArrayInputStream(out);
                }

                @Override
                public InputStream getErrorStream() {
                    return new ByteArrayInputStream(new byte[0]);
                }

                @Override
                public int waitFor() {
                    // The process reports exit code 0 at once, as a top that has already finished.
                    return 0;
                }

                @Override
                public int exitValue() {
                    return 0;
                }

                @Override
                public void destroy() {
                }
            };
        }
    }
}
