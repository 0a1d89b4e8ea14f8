package ecm.connection;

import ecm.processors.veosphere.VeoShpereCalampDriver;

/**
 * Connection side of the Veosphere configuration, where engine data arrives as broadcasts from
 * the CalAmp message service on the same tablet. VeoShpereCalampDriver registers the receivers;
 * this class asks the service for the LMU link state and reports it.
 */
public class VeoSphereConnectionManager {

    private static VeoSphereConnectionManager instance;

    public static VeoSphereConnectionManager getInstance() {
        if (instance == null) {
            instance = new VeoSphereConnectionManager();
        }
        return instance;
    }

    /**
     * Creating the driver registers its receivers, so data starts flowing as soon as the
     * service broadcasts it. The link state is requested at once.
     */
    public void connectDevice() {
        sendConnectionState();
    }

    public boolean isDeviceConnected() {
        return VeoShpereCalampDriver.getInstance().isConnected();
    }

    /**
     * Asks the CalAmp service to broadcast the LMU connection state; the driver's receiver
     * records the answer.
     */
    public void sendConnectionState() {
        VeoShpereCalampDriver.getInstance().sendConnectionState();
    }
}
