/*
 * Runs chaincode queries and transactions on Hyperledger Fabric through one HFClient kept in a
 * static field and shared by all callers. doCmd builds that client on first use, with a user read
 * from a serialized file or enrolled at the CA. It then finds or sets up the channel named in the
 * command and sends the command as a query or as an invoke. Both paths turn the peers' proposal
 * responses into one string with conventResponse, which throws on the first failed response.
 * Channels are registered inside the shared client, so each channel id is initialized once per
 * client.
 */
package org.syvatec.data.blockchain.core.fabric;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.syvatec.data.blockchain.client.fabric.FabricClientSource;
import org.syvatec.data.blockchain.client.fabric.FabricCmdMode;
import org.syvatec.data.blockchain.client.fabric.HFUser;
import org.syvatec.data.blockchain.core.BlockChainException;
import org.syvatec.data.blockchain.core.query.OperationCmd;
import org.hyperledger.fabric.sdk.ChaincodeID;
import org.hyperledger.fabric.sdk.ChaincodeResponse;
import org.hyperledger.fabric.sdk.Channel;
import org.hyperledger.fabric.sdk.Enrollment;
import org.hyperledger.fabric.sdk.HFClient;
import org.hyperledger.fabric.sdk.Orderer;
import org.hyperledger.fabric.sdk.Peer;
import org.hyperledger.fabric.sdk.ProposalResponse;
import org.hyperledger.fabric.sdk.QueryByChaincodeRequest;
import org.hyperledger.fabric.sdk.TransactionProposalRequest;
import org.hyperledger.fabric.sdk.exception.CryptoException;
import org.hyperledger.fabric.sdk.exception.InvalidArgumentException;
import org.hyperledger.fabric.sdk.exception.ProposalException;
import org.hyperledger.fabric.sdk.exception.TransactionException;
import org.hyperledger.fabric.sdk.security.CryptoSuite;
import org.hyperledger.fabric_ca.sdk.HFCAClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FabricChainTemplate {
    private static final Logger logger = LoggerFactory.getLogger(FabricChainTemplate.class);

    /**
     * Volatile because doCmd reads it without holding the class lock; once clientInstance assigns
     * the finished client, other threads see it fully built.
     */
    private static volatile HFClient hfClient;
    /**
     * Created on the first getHfCaClient call and reused afterwards, even when a later call passes
     * a different CA URL.
     */
    private static HFCAClient caClient;

    /**
     * The null check runs under the class lock, so concurrent first calls build only one client;
     * once it exists, further calls do nothing.
     */
    public synchronized static void clientInstance(FabricClientSource clientSource) throws Exception {
        if (null == hfClient) {
            // The CA client is created with no extra properties.
            clientInstance(clientSource, getHfCaClient(clientSource.getCaServer(), null));
        }
    }

    /**
     * Builds the shared client with the user read back from its file or enrolled at the given CA
     * client. AliFabricChainTemplate hands in the CA of its connection profile.
     */
    synchronized static HFClient clientInstance(FabricClientSource clientSource, HFCAClient caClient) throws Exception {
        CryptoSuite cryptoSuite = CryptoSuite.Factory.getCryptoSuite();
        HFClient client = HFClient.createNewInstance();
        client.setCryptoSuite(cryptoSuite);
        // The user context has to be set before any channel or proposal is created from this
        // client, so the client is shared only once it has its user.
        client.setUserContext(getUser(caClient, clientSource));
        // This overload has no null check: every call builds a fresh client and replaces the
        // shared one, and channels registered in the old client are not carried over.
        hfClient = client;
        return hfClient;
    }

    /**
     * Sends the proposal only to the channel's peers; nothing goes to the orderer. Arguments are
     * set only when the list holds at least one value, so a null list and an empty list behave the
     * same.
     */
    private static String query(Channel channel, OperationCmd operationCmd) throws ProposalException, InvalidArgumentException {
        QueryByChaincodeRequest qpr = hfClient.newQueryProposalRequest();
        ChaincodeID cid = ChaincodeID.newBuilder().setName(operationCmd.getChainCodeId()).build();
        qpr.setChaincodeID(cid);
        qpr.setFcn(operationCmd.getMethod());
        qpr.setChaincodeVersion(operationCmd.getVersion());
        if (operationCmd.getArgs() != null && operationCmd.getArgs().size() > 0) {
            String[] strings = new String[operationCmd.getArgs().size()];
            qpr.setArgs(operationCmd.getArgs().toArray(strings));
        }

        Collection<ProposalResponse> ress = channel.queryByChaincode(qpr);
        return conventResponse(ress);
    }

    public static String doCmd(FabricClientSource clientSource, OperationCmd operationCmd) throws Exception {
        // Checked without the lock; clientInstance checks again under the lock, so two threads
        // racing here still end up with one client.
        if (hfClient == null) {
            clientInstance(clientSource);
        }
        // A null result means no channel with this id has been registered in the shared client
        // yet.
        Channel channel = hfClient.getChannel(operationCmd.getChannelId());
        if (null == channel) {
            channel = initChannel(clientSource, operationCmd);
        }
        return doCmd(channel, operationCmd);
    }

    /**
     * Runs the command on a channel that is already initialized.
     */
    static String doCmd(Channel channel, OperationCmd operationCmd) throws InvalidArgumentException, ProposalException, InterruptedException, ExecutionException {
        // Only a mode equal to "query", ignoring case, takes the query path; any other value, null
        // included, is sent as a transaction.
        if (FabricCmdMode.query.name().equalsIgnoreCase(operationCmd.getCmdMode())) {
            return query(channel, operationCmd);
        }
        return invoke(channel, operationCmd);
    }

    /**
     * First collects endorsements from the peers, then passes them to the orderer and waits until
     * the transaction is committed. The returned string is built from the proposal responses.
     */
    private static String invoke(Channel channel, OperationCmd operationCmd) throws InvalidArgumentException, ProposalException, InterruptedException, ExecutionException {
        TransactionProposalRequest req = hfClient.newTransactionProposalRequest();
        ChaincodeID cid = ChaincodeID.newBuilder().setName(operationCmd.getChainCodeId()).build();
        req.setChaincodeID(cid);
        req.setFcn(operationCmd.getMethod());
        req.setChaincodeVersion(operationCmd.getVersion());
        if (operationCmd.getArgs() != null && operationCmd.getArgs().size() > 0) {
            String[] strings = new String[operationCmd.getArgs().size()];
            req.setArgs(operationCmd.getArgs().toArray(strings));
        }
        /*
         * 发送交易
         */
        Collection<ProposalResponse> resps = channel.sendTransactionProposal(req);
        // Responses are checked before anything goes to the orderer: if any peer failed,
        // conventResponse throws and the transaction is never sent.
        String payload = conventResponse(resps);
        // get() blocks until the orderer's future completes; a failed commit surfaces as
        // ExecutionException, and the payload from the proposals is returned only after that wait.
        channel.sendTransaction(resps).get();
        return payload;
    }

    /**
     * Concatenates the payloads of successful responses in the collection's iteration order, with
     * no separator; two peers each returning 42 give "4242". The first non-success response throws
     * BlockChainException with that peer's message, discarding payloads already read. An empty
     * collection yields an empty string.
     */
    public static String conventResponse(Collection<ProposalResponse> resps) throws InvalidArgumentException {
        StringBuffer stringBuffer = new StringBuffer();
        for (ProposalResponse resp : resps) {
            if (resp.getStatus() == ChaincodeResponse.Status.SUCCESS) {
                // Bytes are decoded with the platform default charset.
                String payload = new String(resp.getChaincodeActionResponsePayload());
                logger.debug(String.format("[√] Got success response from peer %s => payload: %s", resp.getPeer().getName(), payload));
                stringBuffer.append(payload);
            } else {
                String status = resp.getStatus().toString();
                String msg = resp.getMessage();
                logger.warn(String.format("[×] Got failed response from peer %s => %s: %s ", resp.getPeer().getName(), status, msg));
                throw new BlockChainException(msg);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Synchronized and checking the channel id again, so two threads that both missed in doCmd do
     * not each create the channel; the later one gets the channel the first registered.
     */
    public synchronized static Channel initChannel(FabricClientSource clientSource,
                                                   OperationCmd operationCmd) throws InvalidArgumentException, TransactionException {
        Channel channel = hfClient.getChannel(operationCmd.getChannelId());
        if (null == channel) {
            channel = hfClient.newChannel(operationCmd.getChannelId());
            // The channel id is appended to the configured names, so peer name peer0 on channel
            // mychannel becomes peer0mychannel. Only this one peer and one orderer are added to
            // the channel.
            Peer peer = hfClient.newPeer(clientSource.getPeerName() + operationCmd.getChannelId(), clientSource.getPeerServer());
            Orderer orderer = hfClient.newOrderer(clientSource.getOrdererName() + operationCmd.getChannelId(), clientSource.getOrdererServer());
            channel.addPeer(peer);
            channel.addOrderer(orderer);
            // Runs after the peer and orderer are added, so the channel is initialized with both
            // of them.
            channel.initialize();
        }
        return channel;
    }

    /**
     * Looks for a file named userId plus the file suffix. Only when no such file exists does it
     * enroll at the CA with the secret; it then writes the new user to that file so later runs
     * skip enrollment.
     */
    private static HFUser getUser(HFCAClient caClient, FabricClientSource clientSource) throws Exception {
        HFUser admin = tryDeserialize(clientSource.getUserId(), clientSource.getFileSuffixName());
        if (admin == null) {
            Enrollment adminEnrollment = caClient.enroll(clientSource.getUserId(), clientSource.getSecret());
            admin = new HFUser(clientSource.getUserId(), clientSource.getOrgName(), clientSource.getOrgMsp(), adminEnrollment);
            serialize(admin, clientSource.getFileSuffixName());
        }
        return admin;
    }

    /**
     * Not synchronized itself; it is reached only through the synchronized clientInstance.
     */
    private static HFCAClient getHfCaClient(String caUrl, Properties caClientProperties) throws MalformedURLException, IllegalAccessException, InvocationTargetException, InvalidArgumentException, InstantiationException, NoSuchMethodException, CryptoException, ClassNotFoundException {
        if (null == caClient) {
            CryptoSuite cryptoSuite = CryptoSuite.Factory.getCryptoSuite();
            /*创建实例*/
            caClient = HFCAClient.createNewInstance(caUrl, caClientProperties);
            caClient.setCryptoSuite(cryptoSuite);
            return caClient;
        }
        return caClient;
    }

    /**
     * @param hfUser Save the state of the user Object
     * @throws IOException
     */
    public static void serialize(HFUser hfUser, String fileSuffix) throws IOException {
        // The file name is the user name plus the suffix, resolved against the working directory;
        // an existing file of that name is overwritten.
        try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(Paths.get(hfUser.getName().concat(fileSuffix))))) {
            oos.writeObject(hfUser);
        }
    }

    public static HFUser deserialize(String name, String fileSuffix) throws Exception {
        // Throws if the file is missing; tryDeserialize checks for it first.
        try (ObjectInputStream decoder = new ObjectInputStream(Files.newInputStream(Paths.get(name.concat(fileSuffix))))) {
            return (HFUser) decoder.readObject();
        }
    }

    public static HFUser tryDeserialize(String name, String fileSuffix) throws Exception {
        // Returns null when there is no file, which makes getUser enroll instead.
        if (Files.exists(Paths.get(name.concat(fileSuffix)))) {
            return deserialize(name, fileSuffix);
        }
        return null;
    }
}
