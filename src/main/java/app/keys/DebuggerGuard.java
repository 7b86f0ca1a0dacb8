package app.keys;

import android.os.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import strings.StringDecoder;

// Debugger detection mixed with arithmetic state checks; the helper methods are invoked reflectively.
public class DebuggerGuard {

    public static int d;
    public static int s = 38;
    public static int seed1 = 1;
    public static int seed2 = 2;

    public DebuggerGuard() throws Throwable {
        try {
            while (true) {
                int[] a = new int[-1]; // trigger exception
            }
        } catch (Exception e) {
            int saved = DebuggerGuard.s;
            Method baseMethod = DebuggerGuard.class
                    .getMethod(StringDecoder.decode("", 'V', '\u0001'));
            Object[] baseArgs = new Object[0];
            Object baseResult;
            try {
                baseResult = baseMethod.invoke(null, baseArgs);
            } catch (InvocationTargetException invocationError) {
                throw invocationError.getCause();
            }
            int intValue = (Integer) baseResult;
            int check = (DebuggerGuard.s + seed1) * DebuggerGuard.s % seed2;
            Method expectedMethod = DebuggerGuard.class
                    .getMethod(StringDecoder.decodeAlternate("", 'B', '\u00f7', '\u0001'));
            Object[] expectedArgs = new Object[0];
            Object expectedResult;
            try {
                expectedResult = expectedMethod.invoke(null, expectedArgs);
            } catch (InvocationTargetException invocationError) {
                throw invocationError.getCause();
            }
            if (check != ((Integer) expectedResult).intValue()) {
                Method stateMethod = DebuggerGuard.class
                        .getMethod(StringDecoder.decode("", '\u00c6', '\u0002'));
                Object[] stateArgs = new Object[0];
                Object stateResult;
                try {
                    stateResult = stateMethod.invoke(null, stateArgs);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getCause();
                }
                s = (Integer) stateResult;
                Method seedMethod = DebuggerGuard.class
                        .getMethod(StringDecoder.decode("", '\u0016', '\u0001'));
                Object[] seedArgs = new Object[0];
                Object seedResult;
                try {
                    seedResult = seedMethod.invoke(null, seedArgs);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getCause();
                }
                seed1 = (Integer) seedResult;
            }
            int secondCheck = (saved + intValue) * DebuggerGuard.s % seed2;
            Method secondExpectedMethod = DebuggerGuard.class
                    .getMethod(StringDecoder.decode("", '\u00db', '\u0003'));
            Object[] secondExpectedArgs = new Object[0];
            Object secondExpectedResult;
            try {
                secondExpectedResult = secondExpectedMethod.invoke(null, secondExpectedArgs);
            } catch (InvocationTargetException invocationError) {
                throw invocationError.getCause();
            }
            if (secondCheck != ((Integer) secondExpectedResult).intValue()) {
                s = 45;
                Method modulusMethod = DebuggerGuard.class
                        .getMethod(StringDecoder.decodeAlternate("", '\u009c', '\u00ff', '\0'));
                Object[] modulusArgs = new Object[0];
                Object modulusResult;
                try {
                    modulusResult = modulusMethod.invoke(null, modulusArgs);
                } catch (InvocationTargetException invocationError) {
                    throw invocationError.getCause();
                }
                seed2 = (Integer) modulusResult;
            }
            return;
        }
    }

    public static int getOne() {
        return 1;
    }

    private static void runChecks() throws Throwable {
        ProcessKiller.terminate();
        int saved = DebuggerGuard.s;
        Method method = DebuggerGuard.class
                .getMethod(StringDecoder.decodeAlternate("", '\u00b8', 'U', '\u0003'));
        Object[] args = new Object[0];
        Object result;
        try {
            result = method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        int product = saved * (((Integer) result).intValue() + saved);
        int modulus = DebuggerGuard.seed2;

        if (product % modulus != 0) {
            s = 58;
            if (58 * (seed1 + 58) % modulus != 0) {
                Method stateMethod = DebuggerGuard.class
                        .getMethod(StringDecoder.decode("", '\u00f9', '\u0001'));
                Object[] stateArgs = new Object[0];
                Object stateResult;
                try {
                    stateResult = stateMethod.invoke(null, stateArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                s = (Integer) stateResult;
                d = 30;
            }
            seed1 = 38;
            int updated = DebuggerGuard.s;
            if ((updated + 38) * updated % DebuggerGuard.seed2
                    != d) {
                s = 68;
                d = 16;
            }
        }
    }

    private static void noop() {}

    public static int getCheckSeed() {
        return 24;
    }

    public static int getBaseValue() {
        return 0;
    }

    public static void antiDebug() {
        try {
            boolean debuggerConnected = Debug.isDebuggerConnected();
            try {
                while (true) {
                    int[] a = new int[-1]; // trigger exception
                }
            } catch (Exception e) {
                s = 55;
                int x = 5;
                try {
                    while (true) { // trigger exception
                        x /= 0;
                    }
                } catch (Exception divisionError) {
                    s = 75;
                    if (debuggerConnected) {
                        Method declaredMethod = DebuggerGuard.class
                                .getDeclaredMethod(StringDecoder.decode("",
                                '\u00bc', '\u0005'));
                        Object[] noArgs = new Object[0];
                        try {
                            declaredMethod.invoke(null, noArgs);
                        } catch (InvocationTargetException invocationError) {
                            throw invocationError.getCause();
                        }
                        Method baseMethod = DebuggerGuard.class
                                .getMethod(StringDecoder.decode("", 'N', '\0'));
                        Object[] baseArgs = new Object[0];
                        Object baseResult;
                        try {
                            baseResult = baseMethod.invoke(null, baseArgs);
                        } catch (InvocationTargetException invocationError) {
                            throw invocationError.getCause();
                        }
                        int sum = ((Integer) baseResult).intValue() + seed1;
                        Method factorMethod = DebuggerGuard.class
                                .getMethod(StringDecoder.decodeAlternate("", '\u008f',
                                '\u00e4', '\u0002'));
                        Object[] factorArgs = new Object[0];
                        Object factorResult;
                        try {
                            factorResult = factorMethod.invoke(null, factorArgs);
                        } catch (InvocationTargetException invocationError) {
                            throw invocationError.getCause();
                        }
                        if (sum * ((Integer) factorResult).intValue() % seed2 != d) {
                            s = 2;
                            Method resetMethod = DebuggerGuard.class
                                    .getMethod(StringDecoder.decode("", 'q',
                                    '\u0003'));
                            Object[] resetArgs = new Object[0];
                            Object resetResult;
                            try {
                                resetResult = resetMethod.invoke(null, resetArgs);
                            } catch (InvocationTargetException invocationError) {
                                throw invocationError.getCause();
                            }
                            d = (Integer) resetResult;
                        }
                        try {
                            throw null;
                        } catch (Exception nullThrown) {
                            Method firstStateMethod = DebuggerGuard.class
                                    .getMethod(StringDecoder.decodeAlternate("", 'e',
                                    '\u00a6', '\u0001'));
                            Object[] firstStateArgs = new Object[0];
                            Object firstStateResult;
                            try {
                                firstStateResult = firstStateMethod.invoke(null, firstStateArgs);
                            } catch (InvocationTargetException invocationError) {
                                throw invocationError.getCause();
                            }
                            s = (Integer) firstStateResult;
                            try {
                                while (true) {
                                    int[] a = new int[-1]; // trigger exception
                                }
                            } catch (Exception sizeError) {
                                Method secondStateMethod = DebuggerGuard.class
                                        .getMethod(StringDecoder.decode("",
                                        '\u00e5', '\u0005'));
                                Object[] secondStateArgs = new Object[0];
                                Object secondStateResult;
                                try {
                                    secondStateResult = secondStateMethod.invoke(null, secondStateArgs);
                                } catch (InvocationTargetException invocationError) {
                                    throw invocationError.getCause();
                                }
                                s = (Integer) secondStateResult;
                                try {
                                    throw null;
                                } catch (Exception secondNullThrown) {
                                    s = 71;
                                }
                            }
                        }
                    } else {
                        Method declaredMethod = DebuggerGuard.class
                                .getDeclaredMethod(StringDecoder.decode("",
                                '_', '\u0001'));
                        Object[] noArgs = new Object[0];
                        try {
                            declaredMethod.invoke(null, noArgs);
                        } catch (InvocationTargetException invocationError) {
                            throw invocationError.getCause();
                        }
                    }
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
