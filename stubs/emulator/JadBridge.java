/*
 * Stand-in for the phone's application manager, which hands the MIDlet its JAD attributes.
 * MicroEmulator reads a JAD with java.util.jar.Manifest, which refuses dotted names such as
 * phone.model. Handed to MicroEmulator's --impl option, this class wraps the emulator so that
 * getAppProperty answers from Pompas.jad in the working folder, read line by line as
 * "name: value"; other names go on to the emulator.
 */
package emulator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.microedition.ImplementationInitialization;

public class JadBridge implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        final Map attributes = new HashMap();
        try (BufferedReader in = new BufferedReader(new FileReader("Pompas.jad"))) {
            String line;
            while ((line = in.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    attributes.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            System.err.println("JadBridge: " + e);
        }
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("getAppProperty") && attributes.containsKey(args[0])) {
                            return attributes.get(args[0]);
                        }
                        try {
                            return method.invoke(emulator, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }));
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
