// Stand-in for the player API's com.reveldigital.playerapi.device.Affidavit (no registry serves it):
// a record that a media file was shown, sent as JSON.
package com.reveldigital.playerapi.device;

import java.util.Date;

public class Affidavit {

    private int fileId;
    private Date timestamp;

    public Affidavit setFileId(int fileId) {
        this.fileId = fileId;
        return this;
    }

    public Affidavit setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        return this;
    }
}
