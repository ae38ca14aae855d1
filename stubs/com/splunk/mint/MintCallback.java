// Stand-in for the Splunk Mint SDK's callback interface (com.splunk.mint, not served by any registry).
package com.splunk.mint;

public interface MintCallback {

    void netSenderResponse(NetSenderResponse netSenderResponse);

    void dataSaverResponse(DataSaverResponse dataSaverResponse);

    /** Called with an uncaught exception, before the previous handler gets it. */
    void lastBreath(Exception e);
}
