/*
 * Stand-in for a Fabric peer, not a real one: it endorses proposals by running the key-value
 * chaincode at once, answers cscc GetConfigBlock with a config block of one MSP, and delivers
 * that block as the newest one, then a block for each transaction the orderer accepts, marked
 * valid. Endorsements are not signed.
 */
package org.syvatec.stubs.fabric;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;
import org.hyperledger.fabric.protos.common.Common;
import org.hyperledger.fabric.protos.common.Configtx;
import org.hyperledger.fabric.protos.msp.MspConfig;
import org.hyperledger.fabric.protos.peer.Chaincode;
import org.hyperledger.fabric.protos.peer.DeliverGrpc;
import org.hyperledger.fabric.protos.peer.EndorserGrpc;
import org.hyperledger.fabric.protos.peer.FabricProposal;
import org.hyperledger.fabric.protos.peer.FabricProposalResponse;
import org.hyperledger.fabric.protos.peer.PeerEvents;

/**
 * The peer's two gRPC services: protos.Endorser and protos.Deliver.
 */
class FabricPeer extends EndorserGrpc.EndorserImplBase {

    private final CertificateAuthority certificateAuthority;
    private final String mspId;
    private final KeyValueChaincode chaincode;
    private final Map<String, List<StreamObserver<PeerEvents.DeliverResponse>>> deliveries = new ConcurrentHashMap<>();
    private final Map<String, Long> heights = new ConcurrentHashMap<>();

    FabricPeer(CertificateAuthority certificateAuthority, String mspId, KeyValueChaincode chaincode) {
        this.certificateAuthority = certificateAuthority;
        this.mspId = mspId;
        this.chaincode = chaincode;
    }

    DeliverGrpc.DeliverImplBase deliverService() {
        return new DeliverGrpc.DeliverImplBase() {
            @Override
            public StreamObserver<Common.Envelope> deliver(StreamObserver<PeerEvents.DeliverResponse> responseObserver) {
                ((ServerCallStreamObserver<PeerEvents.DeliverResponse>) responseObserver).setOnCancelHandler(
                        () -> deliveries.values().forEach(observers -> observers.remove(responseObserver)));
                return new StreamObserver<Common.Envelope>() {
                    @Override
                    public void onNext(Common.Envelope envelope) {
                        try {
                            // The seek information in the envelope is ignored: every request gets
                            // the config block, then each later block of the channel, whereas a
                            // Fabric peer delivers from the position the request asks for.
                            String channelId = channelId(envelope);
                            responseObserver.onNext(PeerEvents.DeliverResponse.newBuilder().setBlock(configBlock(channelId)).build());
                            deliveries.computeIfAbsent(channelId, k -> new CopyOnWriteArrayList<>()).add(responseObserver);
                        } catch (Exception e) {
                            responseObserver.onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onCompleted() {
                        // The stream stays open for the blocks still to come, until the client cancels it.
                    }
                };
            }
        };
    }

    @Override
    public void processProposal(FabricProposal.SignedProposal signedProposal, StreamObserver<FabricProposalResponse.ProposalResponse> responseObserver) {
        try {
            // The signature and creator of the proposal are not checked, whereas a Fabric peer
            // verifies them before running any chaincode.
            FabricProposal.Proposal proposal = FabricProposal.Proposal.parseFrom(signedProposal.getProposalBytes());
            Common.Header header = Common.Header.parseFrom(proposal.getHeader());
            String channelId = Common.ChannelHeader.parseFrom(header.getChannelHeader()).getChannelId();
            Chaincode.ChaincodeSpec spec = Chaincode.ChaincodeInvocationSpec.parseFrom(
                    FabricProposal.ChaincodeProposalPayload.parseFrom(proposal.getPayload()).getInput()).getChaincodeSpec();
            List<String> args = new ArrayList<>();
            for (ByteString arg : spec.getInput().getArgsList()) {
                args.add(arg.toStringUtf8());
            }
            String chaincodeName = spec.getChaincodeId().getName();
            String function = args.isEmpty() ? "" : args.remove(0);
            FabricProposalResponse.Response response;
            if ("cscc".equals(chaincodeName) && "GetConfigBlock".equals(function)) {
                response = FabricProposalResponse.Response.newBuilder().setStatus(200)
                        .setPayload(configBlock(args.get(0)).toByteString()).build();
            } else {
                response = chaincode.call(channelId, chaincodeName, function, args);
            }
            FabricProposal.ChaincodeAction action = FabricProposal.ChaincodeAction.newBuilder()
                    .setResponse(response).setChaincodeId(spec.getChaincodeId()).build();
            // The proposal hash field carries the raw header bytes, where a Fabric peer puts a
            // hash computed from the proposal.
            FabricProposalResponse.ProposalResponsePayload payload = FabricProposalResponse.ProposalResponsePayload.newBuilder()
                    .setProposalHash(proposal.getHeader()).setExtension(action.toByteString()).build();
            responseObserver.onNext(FabricProposalResponse.ProposalResponse.newBuilder()
                    .setResponse(response).setPayload(payload.toByteString())
                    .setEndorsement(FabricProposalResponse.Endorsement.getDefaultInstance()).build());
            responseObserver.onCompleted();
        } catch (Exception e) {
            responseObserver.onError(e);
        }
    }

    /**
     * Commits a transaction that the orderer accepted: the channel's next block holds it alone and
     * goes to every deliver stream of the channel.
     */
    synchronized void commit(Common.Envelope transaction) throws InvalidProtocolBufferException {
        String channelId = channelId(transaction);
        // No endorsement policy or read-write conflict check is made before the block goes out,
        // whereas a Fabric peer validates each transaction before committing it.
        long number = heights.merge(channelId, 1L, Long::sum);
        PeerEvents.DeliverResponse response = PeerEvents.DeliverResponse.newBuilder().setBlock(block(number, transaction)).build();
        deliveries.getOrDefault(channelId, Collections.emptyList()).forEach(observer -> observer.onNext(response));
    }

    private static String channelId(Common.Envelope envelope) throws InvalidProtocolBufferException {
        Common.Payload payload = Common.Payload.parseFrom(envelope.getPayload());
        return Common.ChannelHeader.parseFrom(payload.getHeader().getChannelHeader()).getChannelId();
    }

    /**
     * Block 0 of the channel: one config envelope whose Application group holds the MSP of the
     * CA's root certificate.
     */
    private Common.Block configBlock(String channelId) {
        MspConfig.FabricMSPConfig fabricMspConfig = MspConfig.FabricMSPConfig.newBuilder().setName(mspId)
                .addRootCerts(ByteString.copyFrom(certificateAuthority.getRootCertificatePem(), StandardCharsets.UTF_8)).build();
        Configtx.ConfigValue msp = Configtx.ConfigValue.newBuilder()
                .setValue(MspConfig.MSPConfig.newBuilder().setType(0).setConfig(fabricMspConfig.toByteString()).build().toByteString()).build();
        Configtx.ConfigGroup application = Configtx.ConfigGroup.newBuilder()
                .putGroups(mspId, Configtx.ConfigGroup.newBuilder().putValues("MSP", msp).build()).build();
        Configtx.ConfigEnvelope configEnvelope = Configtx.ConfigEnvelope.newBuilder().setConfig(Configtx.Config.newBuilder()
                .setChannelGroup(Configtx.ConfigGroup.newBuilder().putGroups("Application", application))).build();
        Common.ChannelHeader channelHeader = Common.ChannelHeader.newBuilder()
                .setType(Common.HeaderType.CONFIG_VALUE).setChannelId(channelId).build();
        Common.Payload payload = Common.Payload.newBuilder()
                .setHeader(Common.Header.newBuilder().setChannelHeader(channelHeader.toByteString()))
                .setData(configEnvelope.toByteString()).build();
        return block(0, Common.Envelope.newBuilder().setPayload(payload.toByteString()).build());
    }

    /**
     * A block of one envelope, marked valid.
     */
    private static Common.Block block(long number, Common.Envelope envelope) {
        Common.BlockMetadata.Builder metadata = Common.BlockMetadata.newBuilder();
        for (int i = 0; i < 4; i++) {
            metadata.addMetadata(i == Common.BlockMetadataIndex.TRANSACTIONS_FILTER_VALUE ? ByteString.copyFrom(new byte[1]) : ByteString.EMPTY);
        }
        return Common.Block.newBuilder()
                .setHeader(Common.BlockHeader.newBuilder().setNumber(number))
                .setData(Common.BlockData.newBuilder().addData(envelope.toByteString()))
                .setMetadata(metadata).build();
    }
}
