// Stand-in for the player API's com.reveldigital.playerapi.device.AffidavitData (no registry serves
// it): the JSON body of an affidavit POST.
package com.reveldigital.playerapi.device;

import java.util.List;

public class AffidavitData {

    public List<Affidavit> affidavits;
    public String registrationKey;
}
