// Stand-in for the Amazon SNS push service client (the service itself cannot be had): registering
// a device answers the endpoint ARN that SNS would create for it, derived from the platform
// application ARN and the device token.
package snsclient;

public class SnsClient {

    /**
     * "arn:aws:sns:r:a:app/GCM/name" and token t give "arn:aws:sns:r:a:endpoint/GCM/name/t".
     */
    public static String createPlatformEndpoint(String platformApplicationArn, String deviceToken) {
        // Real SNS ends the ARN with a generated ID.
        return platformApplicationArn.replaceFirst(":app/", ":endpoint/") + "/" + deviceToken;
    }
}
