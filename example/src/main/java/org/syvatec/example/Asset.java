/*
 * Entity kept by chaincode assetcc on mychannel, version 1.0, for the example application;
 * toString lets the printed lookups show all three fields.
 */
package org.syvatec.example;

import org.syvatec.data.blockchain.annotations.ChainCode;

@ChainCode(channel = "mychannel", chainCode = "assetcc", version = "1.0")
public class Asset {
    public String id;
    public String owner;
    public Integer value;

    public Asset() {
    }

    public Asset(String id, String owner, Integer value) {
        this.id = id;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Asset{id=" + id + ", owner=" + owner + ", value=" + value + "}";
    }
}
