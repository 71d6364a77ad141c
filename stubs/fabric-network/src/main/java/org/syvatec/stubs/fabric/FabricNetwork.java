/*
 * Stand-in for a Hyperledger Fabric network, not a real one: a CA, a peer and an orderer in one
 * JVM on 127.0.0.1, with one key-value chaincode, enough for fabric-sdk-java to enroll, open a
 * channel, query and invoke.
 */
package org.syvatec.stubs.fabric;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import io.grpc.Server;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import org.hyperledger.fabric.protos.common.Common;
import org.hyperledger.fabric.protos.orderer.Ab;
import org.hyperledger.fabric.protos.orderer.AtomicBroadcastGrpc;

/**
 * Starts the CA, the peer and the orderer. Settings come from fabric-network.properties; the
 * ports may be given as arguments (CA, peer, orderer). Port 0 picks a free port.
 */
public class FabricNetwork implements Closeable {

    private final CertificateAuthority certificateAuthority;
    private final Server peer;
    private final Server orderer;

    private FabricNetwork(Properties settings) throws Exception {
        certificateAuthority = new CertificateAuthority(settings);
        FabricPeer fabricPeer = new FabricPeer(certificateAuthority, settings.getProperty("msp.id"), new KeyValueChaincode(settings));
        peer = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("peer.port"))))
                .addService(fabricPeer).addService(fabricPeer.deliverService()).build().start();
        orderer = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("orderer.port"))))
                .addService(new Orderer(fabricPeer)).build().start();
    }

    public static FabricNetwork start(Properties settings) throws Exception {
        return new FabricNetwork(settings);
    }

    /**
     * The default settings of fabric-network.properties.
     */
    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = FabricNetwork.class.getResourceAsStream("/fabric-network.properties")) {
            settings.load(in);
        }
        return settings;
    }

    public static void main(String[] args) throws Exception {
        Properties settings = settings();
        if (args.length == 3) {
            settings.setProperty("ca.port", args[0]);
            settings.setProperty("peer.port", args[1]);
            settings.setProperty("orderer.port", args[2]);
        }
        FabricNetwork network = start(settings);
        System.out.printf("Fabric stand-in on 127.0.0.1: CA http://127.0.0.1:%d, peer grpc://127.0.0.1:%d, orderer grpc://127.0.0.1:%d%n",
                network.getCaPort(), network.getPeerPort(), network.getOrdererPort());
        network.peer.awaitTermination();
    }

    public int getCaPort() {
        return certificateAuthority.getPort();
    }

    public int getPeerPort() {
        return peer.getPort();
    }

    public int getOrdererPort() {
        return orderer.getPort();
    }

    @Override
    public void close() {
        certificateAuthority.close();
        peer.shutdownNow();
        orderer.shutdownNow();
    }

    /**
     * Accepts every transaction it is sent and has the peer commit it.
     */
    private static class Orderer extends AtomicBroadcastGrpc.AtomicBroadcastImplBase {
        private final FabricPeer peer;

        Orderer(FabricPeer peer) {
            this.peer = peer;
        }

        @Override
        public StreamObserver<Common.Envelope> broadcast(StreamObserver<Ab.BroadcastResponse> responseObserver) {
            return new StreamObserver<Common.Envelope>() {
                @Override
                public void onNext(Common.Envelope envelope) {
                    try {
                        responseObserver.onNext(Ab.BroadcastResponse.newBuilder().setStatus(Common.Status.SUCCESS).build());
                        peer.commit(envelope);
                    } catch (Exception e) {
                        responseObserver.onError(e);
                    }
                }

                @Override
                public void onError(Throwable t) {
                }

                @Override
                public void onCompleted() {
                    responseObserver.onCompleted();
                }
            };
        }
    }
}
