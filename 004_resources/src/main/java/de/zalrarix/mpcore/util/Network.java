package de.zalrarix.mpcore.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Network {

    private Network() {
    }

    /**
     * True while the machine has a network interface that is up and is not the loopback.
     */
    public static boolean isConnected() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            return false;
        }
        return false;
    }
}
