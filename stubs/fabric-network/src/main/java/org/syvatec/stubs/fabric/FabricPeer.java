/*
 * Stand-in for a Fabric peer, not a real one: it endorses proposals by running the key-value
 * chaincode at once, answers cscc GetConfigBlock with a config block of one MSP, and delivers
 * that block as the newest one. Endorsements are not signed.
 */
package org.syvatec.stubs.fabric;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.protobuf.ByteString;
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

    FabricPeer(CertificateAuthority certificateAuthority, String mspId, KeyValueChaincode chaincode) {
        this.certificateAuthority = certificateAuthority;
        this.mspId = mspId;
        this.chaincode = chaincode;
    }

    DeliverGrpc.DeliverImplBase deliverService() {
        return new DeliverGrpc.DeliverImplBase() {
            @Override
            public StreamObserver<Common.Envelope> deliver(StreamObserver<PeerEvents.DeliverResponse> responseObserver) {
                return new StreamObserver<Common.Envelope>() {
                    @Override
                    public void onNext(Common.Envelope envelope) {
                        try {
                            Common.Payload payload = Common.Payload.parseFrom(envelope.getPayload());
                            String channelId = Common.ChannelHeader.parseFrom(payload.getHeader().getChannelHeader()).getChannelId();
                            responseObserver.onNext(PeerEvents.DeliverResponse.newBuilder().setBlock(configBlock(channelId)).build());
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
        };
    }

    @Override
    public void processProposal(FabricProposal.SignedProposal signedProposal, StreamObserver<FabricProposalResponse.ProposalResponse> responseObserver) {
        try {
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
        Common.BlockMetadata.Builder metadata = Common.BlockMetadata.newBuilder();
        for (int i = 0; i < 4; i++) {
            metadata.addMetadata(i == Common.BlockMetadataIndex.TRANSACTIONS_FILTER_VALUE ? ByteString.copyFrom(new byte[1]) : ByteString.EMPTY);
        }
        return Common.Block.newBuilder()
                .setHeader(Common.BlockHeader.newBuilder().setNumber(0))
                .setData(Common.BlockData.newBuilder().addData(Common.Envelope.newBuilder().setPayload(payload.toByteString()).build().toByteString()))
                .setMetadata(metadata).build();
    }
}
