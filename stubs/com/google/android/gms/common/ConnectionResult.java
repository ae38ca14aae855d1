// Stand-in for Play services' com.google.android.gms.common.ConnectionResult (no registry serves
// the version the app was written against): only the SUCCESS code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
