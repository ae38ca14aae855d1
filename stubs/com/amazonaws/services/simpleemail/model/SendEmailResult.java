// Stand-in for the AWS SES model class SendEmailResult (aws-android-sdk-ses is not served by any registry).
package com.amazonaws.services.simpleemail.model;

public class SendEmailResult {

    private final String messageId;

    public SendEmailResult(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
