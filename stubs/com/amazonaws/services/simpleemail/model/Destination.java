// Stand-in for the AWS SES model class Destination (aws-android-sdk-ses is not served by any registry).
package com.amazonaws.services.simpleemail.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Destination {

    private final List<String> toAddresses = new ArrayList<>();

    public Destination withToAddresses(String... toAddresses) {
        Collections.addAll(this.toAddresses, toAddresses);
        return this;
    }

    public List<String> getToAddresses() {
        return toAddresses;
    }
}
