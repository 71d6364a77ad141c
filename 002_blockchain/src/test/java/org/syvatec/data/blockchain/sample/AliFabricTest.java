/*
 * Starts the local Fabric test network and writes a YAML connection profile that points its
 * orderer, peer and CA at the network's ports. It then saves and finds a User through
 * UserRepository with platform ali_fabric, so channel and endpoints come only from the profile.
 * The stored user file is removed first and must exist afterwards.
 */
package org.syvatec.data.blockchain.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.syvatec.stubs.fabric.FabricNetwork;

/**
 * Platform ALI_FABRIC against the stand-in network, described by a connection profile.
 */
public class AliFabricTest {

    @Test
    public void savesAndFindsThroughTheConnectionProfile() throws Exception {
        Path userFile = Paths.get("tester.ali");
        // Removing a file left from an earlier run forces a fresh enrollment in this run.
        Files.deleteIfExists(userFile);
        try (FabricNetwork network = FabricRepositoryTest.startNetwork()) {
            Path profile = Paths.get("connection-profile.yaml");
            // The file name does not end with .json, so it is parsed as YAML. mychannel matches
            // User's channel, the peer roles let it endorse invokes and answer chaincode queries,
            // and the trailing empty string ends the file with a newline.
            Files.write(profile, String.join("\n",
                    "name: stand-in",
                    "version: 1.0.0",
                    "client:",
                    "  organization: org1",
                    "channels:",
                    "  mychannel:",
                    "    orderers: [orderer0]",
                    "    peers:",
                    "      peer0: {endorsingPeer: true, chaincodeQuery: true, ledgerQuery: true, eventSource: true}",
                    "organizations:",
                    "  org1:",
                    "    mspid: Org1MSP",
                    "    peers: [peer0]",
                    "    certificateAuthorities: [ca0]",
                    "orderers:",
                    "  orderer0: {url: 'grpc://127.0.0.1:" + network.getOrdererPort() + "'}",
                    "peers:",
                    "  peer0: {url: 'grpc://127.0.0.1:" + network.getPeerPort() + "'}",
                    "certificateAuthorities:",
                    "  ca0: {url: 'http://127.0.0.1:" + network.getCaPort() + "', caName: ca.org1}",
                    "").getBytes(StandardCharsets.UTF_8));
            Map<String, Object> properties = FabricRepositoryTest.properties(network, ".ali");
            // The network is known from the profile alone.
            properties.keySet().removeIf(name -> name.contains(".client."));
            properties.put("spring.data.blockchain.platform", "ali_fabric");
            // A file path whose .yaml ending selects YAML parsing in the profile-based template.
            properties.put("spring.data.blockchain.fabric.account.cfgPath", profile.toAbsolutePath().toString());
            try (AnnotationConfigApplicationContext context = FabricRepositoryTest.context(properties)) {
                UserRepository repository = context.getBean(UserRepository.class);
                repository.save(new User("1", "ann", 30L));
                assertEquals("ann", repository.findById("1").name);
                assertTrue(Files.exists(userFile));
            }
        }
    }
}
