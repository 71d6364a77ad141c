/*
 * Starts the local Fabric test network, then boots a Weld SE container in which TemplateProducer
 * supplies a BlockChainOperations bean and the CDI extension builds UserRepository over it. Client
 * receives the repository by injection, and a save followed by findById checks the round trip.
 */
package org.syvatec.data.blockchain.sample;

import static org.junit.Assert.assertEquals;

import javax.enterprise.inject.Produces;
import javax.inject.Inject;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;
import org.syvatec.data.blockchain.client.fabric.FabricClientSource;
import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.syvatec.data.blockchain.core.BlockChainTemplate;
import org.syvatec.data.blockchain.core.convert.MappingBlockChainConverter;
import org.syvatec.data.blockchain.core.mapping.SimpleBlockChainMappingContext;
import org.syvatec.stubs.fabric.FabricNetwork;

/**
 * A repository @Inject-ed in a CDI container, backed by the application's BlockChainOperations.
 */
public class CdiRepositoryTest {

    /**
     * Static so that the container-created producer can read the ports; it must be set before the
     * container starts, since the producer may be called during start-up.
     */
    private static FabricNetwork network;

    static class TemplateProducer {
        /**
         * Carries only the default qualifiers, as the unqualified UserRepository does, so the
         * extension's exact qualifier match finds this bean.
         */
        @Produces
        BlockChainOperations blockChainOperations() {
            BlockChainTemplate template = new BlockChainTemplate(new MappingBlockChainConverter(new SimpleBlockChainMappingContext()));
            // Points the template at the network's CA, peer and orderer ports and sets the
            // enrollment identity and organisation; without them the template has no network to
            // reach.
            template.setFabricClientSource(new FabricClientSource()
                    .setCaServer("http://127.0.0.1:" + network.getCaPort())
                    .setPeerName("peer0").setPeerServer("grpc://127.0.0.1:" + network.getPeerPort())
                    .setOrdererName("orderer").setOrdererServer("grpc://127.0.0.1:" + network.getOrdererPort())
                    .setUserId("tester").setSecret("testerpw").setFileSuffixName(".cdi")
                    .setOrgName("org1").setOrgMsp("Org1MSP"));
            return template;
        }
    }

    static class Client {
        @Inject
        UserRepository repository;
    }

    @Test
    public void injectedRepositorySavesAndFinds() throws Exception {
        try (FabricNetwork started = FabricRepositoryTest.startNetwork()) {
            // Published to the static field before the container exists.
            network = started;
            Weld weld = new Weld();
            try (WeldContainer container = weld.initialize()) {
                // Selecting Client makes the container inject the repository that the extension
                // built.
                UserRepository repository = container.select(Client.class).get().repository;
                repository.save(new User("1", "ann", 30L));
                assertEquals("ann", repository.findById("1").name);
            }
        }
    }
}
