// Stand-in for the AWS SES client (aws-android-sdk-ses is not served by any registry):
// instead of sending, it writes each message to standard output.
package com.amazonaws.services.simpleemail;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;
import com.amazonaws.services.simpleemail.model.SendEmailResult;

import java.util.UUID;

public class AmazonSimpleEmailServiceClient {

    public AmazonSimpleEmailServiceClient(AWSCredentialsProvider credentialsProvider) {
    }

    public SendEmailResult sendEmail(SendEmailRequest request) {
        StringBuilder to = new StringBuilder();
        for (String address : request.getDestination().getToAddresses()) {
            if (to.length() > 0) {
                to.append(", ");
            }
            to.append(address);
        }
        System.out.println("From: " + request.getSource()
                + "\nTo: " + to
                + "\nSubject: " + request.getMessage().getSubject().getData()
                + "\n\n" + request.getMessage().getBody().getText().getData());
        return new SendEmailResult(UUID.randomUUID().toString());
    }
}
