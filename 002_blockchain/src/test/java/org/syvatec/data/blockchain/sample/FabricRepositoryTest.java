/*
 * Starts a FabricNetwork once on free ports, builds a Spring context whose property map points at
 * it, and shares the UserRepository that @EnableBcRepositories creates over the fabricTemplate
 * bean. The tests save and find entities, run derived and raw calls, and check three failures: an
 * unknown function, an unreachable orderer and an empty id. start must run before any test, and
 * all tests share one ledger, so each test uses its own ids.
 */
package org.syvatec.data.blockchain.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.syvatec.data.blockchain.repository.EnableBcRepositories;
import org.syvatec.data.blockchain.core.BlockChainException;
import org.syvatec.data.blockchain.core.BlockChainTemplate;
import org.syvatec.data.blockchain.client.fabric.FabricClientSource;
import org.syvatec.data.blockchain.core.query.OperationCmd;
import org.syvatec.data.blockchain.core.convert.MappingBlockChainConverter;
import org.syvatec.data.blockchain.core.mapping.SimpleBlockChainMappingContext;
import org.syvatec.stubs.fabric.FabricNetwork;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;

/**
 * Platform FABRIC against the stand-in network, with repositories from @EnableBcRepositories.
 */
public class FabricRepositoryTest {

    /**
     * Account file of user tester with the suffix .fabric passed to properties, resolved against
     * the working directory.
     */
    private static final Path USER_FILE = Paths.get("tester.fabric");

    private static FabricNetwork network;
    private static AnnotationConfigApplicationContext context;
    private static UserRepository repository;

    /**
     * Repositories use the bean named fabricTemplate; the platform falls back to fabric when
     * spring.data.blockchain.platform is unset, as it is in the test map.
     */
    @Configuration
    @EnableBcRepositories(blockChainTemplateRef = "fabricTemplate")
    static class Config {
        @Bean
        public BlockChainTemplate fabricTemplate(Environment environment) {
            BlockChainTemplate template = new BlockChainTemplate(new MappingBlockChainConverter(new SimpleBlockChainMappingContext()));
            template.setPlatform(environment.getProperty("spring.data.blockchain.platform", "fabric"));
            return template;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        network = startNetwork();
        // Deleted before the context exists, so the file checked in
        // savesAndFindsEntitiesAndKeepsTheUserFile can only have been written during this run.
        Files.deleteIfExists(USER_FILE);
        context = context(properties(network, ".fabric"));
        repository = context.getBean(UserRepository.class);
    }

    /**
     * The stand-in network on free ports, knowing the account tester / testerpw.
     */
    static FabricNetwork startNetwork() throws Exception {
        Properties settings = FabricNetwork.settings();
        // Port 0 lets each server take a free port; properties reads the actual ports back from
        // the running network.
        settings.setProperty("ca.port", "0");
        settings.setProperty("peer.port", "0");
        settings.setProperty("orderer.port", "0");
        settings.setProperty("ca.user", "tester");
        settings.setProperty("ca.secret", "testerpw");
        // The same three fields, in the same order, that the expected JSON of
        // invokeAndQueryReturnTheRawAnswer carries.
        settings.setProperty("chaincode.usercc.fields", "id,name,age");
        return FabricNetwork.start(settings);
    }

    /**
     * The client and account settings for the network, the account kept in tester + fileSuffixName.
     */
    static Map<String, Object> properties(FabricNetwork network, String fileSuffixName) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("spring.data.blockchain.fabric.client.caServer", "http://127.0.0.1:" + network.getCaPort());
        properties.put("spring.data.blockchain.fabric.client.peerName", "peer0");
        properties.put("spring.data.blockchain.fabric.client.peerServer", "grpc://127.0.0.1:" + network.getPeerPort());
        properties.put("spring.data.blockchain.fabric.client.ordererName", "orderer");
        properties.put("spring.data.blockchain.fabric.client.ordererServer", "grpc://127.0.0.1:" + network.getOrdererPort());
        properties.put("spring.data.blockchain.fabric.account.userId", "tester");
        properties.put("spring.data.blockchain.fabric.account.secret", "testerpw");
        properties.put("spring.data.blockchain.fabric.account.fileSuffixName", fileSuffixName);
        properties.put("spring.data.blockchain.fabric.account.orgName", "org1");
        properties.put("spring.data.blockchain.fabric.account.orgMsp", "Org1MSP");
        return properties;
    }

    static AnnotationConfigApplicationContext context(Map<String, Object> properties) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst gives this map precedence over system and environment properties of the same
        // name.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("fabric", properties));
        context.register(Config.class);
        // refresh must follow the source and the Config registration, because this is where the
        // beans, the repository among them, are created from that environment.
        context.refresh();
        return context;
    }

    @AfterClass
    public static void stop() {
        context.close();
        network.close();
    }

    @Test
    public void savesAndFindsEntitiesAndKeepsTheUserFile() {
        assertEquals(User.class, repository.getEntityClass());
        User ann = new User("1", "ann", 30L);
        // A null age must come back as null, not 0.
        User bob = new User("2", "bob", null);
        // Reference comparison: save hands back the very instance it was given.
        assertTrue(repository.save(ann) == ann);
        repository.save(bob);
        assertTrue(Files.exists(USER_FILE));

        User found = repository.findById("1");
        assertEquals("ann", found.name);
        assertEquals(Long.valueOf(30), found.age);
        found = repository.findById("2");
        assertEquals("bob", found.name);
        assertEquals(null, found.age);
    }

    @Test
    public void derivedMethodsMapTheAnswer() {
        repository.save(new User("3", "cid", 1L));
        repository.save(new User("4", "cid", 2L));
        // Only the size and the first name are asserted, so the order of the list does not matter.
        List<User> users = repository.findByName("cid");
        assertEquals(2, users.size());
        assertEquals("cid", users.get(0).name);
        assertEquals(Long.valueOf(2), repository.countByName("cid"));
    }

    @Test
    public void invokeAndQueryReturnTheRawAnswer() {
        // invoke and query return the chaincode's answer as an unmapped string; age appears as the
        // string 7 it was sent as.
        assertEquals("{\"id\":\"5\",\"name\":\"dan\",\"age\":\"7\"}", repository.invoke("save", Arrays.asList("5", "dan", "7")));
        assertEquals("{\"id\":\"5\",\"name\":\"dan\",\"age\":\"7\"}", repository.query("findById", Arrays.asList("5")));
        // An id with no entry gives an empty string rather than an exception.
        assertEquals("", repository.query("findById", Arrays.asList("none")));
    }

    @Test
    public void unknownFunctionFailsWithThePeerMessage() {
        try {
            repository.query("transfer", Arrays.asList("1"));
            // Thrown outside the catch for BlockChainException, so a call that returns normally
            // fails the test.
            throw new AssertionError("no failure");
        } catch (BlockChainException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown function: transfer"));
        }
    }

    @Test(expected = BlockChainException.class)
    public void invokeFailsWhenTheOrdererIsDown() {
        repository.query("findById", Arrays.asList("none"));
        // A template of its own, whose client source names the live peer but an orderer at port 1,
        // which is not one of the ports FabricNetwork opened, so the save on otherchannel is
        // expected to fail.
        BlockChainTemplate template = new BlockChainTemplate(new MappingBlockChainConverter(new SimpleBlockChainMappingContext()));
        template.setFabricClientSource(new FabricClientSource().setPeerName("peer0").setPeerServer("grpc://127.0.0.1:" + network.getPeerPort())
                .setOrdererName("orderer").setOrdererServer("grpc://127.0.0.1:1"));
        template.execute(new OperationCmd().setChannelId("otherchannel").setChainCodeId("usercc").setMethod("save")
                .setArgs(Arrays.asList("6", "eve", "1")), User.class);
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyIdIsRefused() {
        // Unlike the non-empty id none, which answers with an empty string, an empty id is refused
        // with IllegalArgumentException.
        repository.findById("");
    }
}
