/*
 * Runs one context whose account secret is wrong against a fresh network. The first save fails at
 * enrolment; then a user file enrolled with the right secret is written, and the next save on the
 * same repository succeeds and reads back.
 */
package org.syvatec.data.blockchain.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.hyperledger.fabric.sdk.security.CryptoSuite;
import org.hyperledger.fabric_ca.sdk.HFCAClient;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.syvatec.data.blockchain.client.fabric.HFUser;
import org.syvatec.data.blockchain.core.BlockChainException;
import org.syvatec.data.blockchain.core.fabric.FabricChainTemplate;
import org.syvatec.stubs.fabric.FabricNetwork;

/**
 * An enrolment that the CA refuses is tried again on the next call, and an existing user file is used as
 * it is: the CA, which refuses the wrong secret, is not asked.
 */
public class UserFileReuseTest {

    @Test
    public void failedEnrolmentIsRetriedAndAUserFileReused() throws Exception {
        // Removed so that the first save finds no file and has to ask the CA.
        Files.deleteIfExists(Paths.get("tester.reuse"));
        try (FabricNetwork network = FabricRepositoryTest.startNetwork()) {
            Map<String, Object> properties = FabricRepositoryTest.properties(network, ".reuse");
            // Replaces the secret from properties; the CA accepts only testerpw.
            properties.put("spring.data.blockchain.fabric.account.secret", "wrong");
            try (AnnotationConfigApplicationContext context = FabricRepositoryTest.context(properties)) {
                UserRepository repository = context.getBean(UserRepository.class);
                try {
                    repository.save(new User("1", "ann", 30L));
                    fail();
                } catch (BlockChainException expected) {
                }
                HFCAClient caClient = HFCAClient.createNewInstance("http://127.0.0.1:" + network.getCaPort(), null);
                caClient.setCryptoSuite(CryptoSuite.Factory.getCryptoSuite());
                // Enrols directly with the CA using the right secret and serializes the user under
                // suffix .reuse, the file the running context looks for; no new context is built
                // before the next save.
                FabricChainTemplate.serialize(new HFUser("tester", "org1", "Org1MSP", caClient.enroll("tester", "testerpw")), ".reuse");

                repository.save(new User("1", "ann", 30L));
                assertEquals("ann", repository.findById("1").name);
            }
        }
    }
}
