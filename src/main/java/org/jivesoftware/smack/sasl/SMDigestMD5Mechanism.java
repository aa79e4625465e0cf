/*
 * DIGEST-MD5 for Smack 3 through com.novell.sasl.client.DigestMD5SaslClient (as on Android, where
 * javax.security.sasl has no provider), so the listener can add the "xb-token" directive to the
 * response. SMXMPPConnection registers it in place of Smack's own DIGEST-MD5.
 */
package org.jivesoftware.smack.sasl;

import java.io.IOException;

import com.novell.sasl.client.DigestMD5SaslClient;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;

public class SMDigestMD5Mechanism extends SASLMechanism {

    public SMDigestMD5Mechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return "DIGEST-MD5";
    }

    @Override
    public void authenticate(String username, String host, String password) throws IOException, XMPPException {
        this.authenticationId = username;
        this.password = password;
        this.hostname = host;
        sc = DigestMD5SaslClient.getClient(username, "xmpp", host, null, this);
        authenticate();
    }
}
