// Stand-in for the Splunk Mint SDK's DataSaverResponse (com.splunk.mint, not served by any registry);
// the stand-in saves nothing, so it never creates one.
package com.splunk.mint;

public class DataSaverResponse {
}
