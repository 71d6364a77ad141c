/*
 * Entity kept by chaincode usercc on mychannel, version 1.0; the tests save and read back its
 * three public fields.
 */
package org.syvatec.data.blockchain.sample;

import org.syvatec.data.blockchain.annotations.ChainCode;

@ChainCode(channel = "mychannel", chainCode = "usercc", version = "1.0")
public class User {
    public String id;
    public String name;
    public Long age;

    public User() {
    }

    public User(String id, String name, Long age) {
        this.id = id;
        this.name = name;
        this.age = age;
    }
}
