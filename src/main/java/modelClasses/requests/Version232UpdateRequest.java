package modelClasses.requests;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the version 232 update (DOWNLOAD_MOA_INFO): the drivers logged in on this device.
 */
public class Version232UpdateRequest {
    private List<Integer> hosDriverId = new ArrayList<>();

    public List<Integer> getHosDriverId() {
        return hosDriverId;
    }
}
