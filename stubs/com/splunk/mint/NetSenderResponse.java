// Stand-in for the Splunk Mint SDK's NetSenderResponse (com.splunk.mint, not served by any registry);
// the stand-in sends nothing, so it never creates one.
package com.splunk.mint;

public class NetSenderResponse {
}
