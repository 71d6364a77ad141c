/*
 * Sample entity whose @ChainCode supplies the channel, chaincode name and version used by its
 * repository.
 */
package cn.syvatec.gtc.starter.bc.config.sample;

import org.syvatec.data.blockchain.annotations.ChainCode;

@ChainCode(channel = "mychannel", chainCode = "accountcc", version = "1.0")
public class Account {
    public String id;
}
