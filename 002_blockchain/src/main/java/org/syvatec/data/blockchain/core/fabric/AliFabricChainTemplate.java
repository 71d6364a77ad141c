package org.syvatec.data.blockchain.core.fabric;

import java.io.File;

import org.syvatec.data.blockchain.client.fabric.FabricClientSource;
import org.syvatec.data.blockchain.core.query.OperationCmd;
import org.hyperledger.fabric.sdk.Channel;
import org.hyperledger.fabric.sdk.HFClient;
import org.hyperledger.fabric.sdk.NetworkConfig;
import org.hyperledger.fabric.sdk.security.CryptoSuite;
import org.hyperledger.fabric_ca.sdk.HFCAClient;

/**
 * Runs commands on a network described by the Fabric connection profile at cfgPath (JSON when the
 * file name ends with .json, YAML otherwise). The account is enrolled with the CA of the profile's
 * organisation orgName and kept in the same user file as on FABRIC; channels come from the profile.
 * Query and invoke then run through FabricChainTemplate. The profile and the client are loaded
 * once per process.
 */
public class AliFabricChainTemplate {

    private static NetworkConfig networkConfig;
    private static HFClient hfClient;

    public static String doCmd(FabricClientSource clientSource, OperationCmd operationCmd) throws Exception {
        if (hfClient == null) {
            clientInstance(clientSource);
        }
        Channel channel = hfClient.getChannel(operationCmd.getChannelId());
        if (null == channel) {
            channel = initChannel(operationCmd.getChannelId());
        }
        return FabricChainTemplate.doCmd(channel, operationCmd);
    }

    private synchronized static void clientInstance(FabricClientSource clientSource) throws Exception {
        if (null == hfClient) {
            File cfgFile = new File(clientSource.getCfgPath());
            networkConfig = cfgFile.getName().endsWith(".json") ? NetworkConfig.fromJsonFile(cfgFile) : NetworkConfig.fromYamlFile(cfgFile);
            NetworkConfig.CAInfo caInfo = networkConfig.getOrganizationInfo(clientSource.getOrgName()).getCertificateAuthorities().get(0);
            hfClient = FabricChainTemplate.clientInstance(clientSource, HFCAClient.createNewInstance(caInfo, CryptoSuite.Factory.getCryptoSuite()));
        }
    }

    private synchronized static Channel initChannel(String channelId) throws Exception {
        Channel channel = hfClient.getChannel(channelId);
        if (null == channel) {
            channel = hfClient.loadChannelFromConfig(channelId, networkConfig);
            channel.initialize();
        }
        return channel;
    }
}
