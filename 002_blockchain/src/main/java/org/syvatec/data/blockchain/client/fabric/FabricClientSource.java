/*
 * Carries the Fabric connection and account settings as plain strings, with no checks of its own.
 * Every setter returns the same instance, so BlockChainTemplate can fill all fields in one chained
 * expression. It reads them from the spring.data.blockchain.fabric.client.* and .account.*
 * properties and then hands the object to the Fabric command runner. A property that is absent
 * from the environment leaves its field null.
 */
package org.syvatec.data.blockchain.client.fabric;

public class FabricClientSource {

    /**
     * Taken from the client.caServer property; the peer and orderer fields below come from the
     * client.* key of the same name.
     */
    private String caServer;

    private String peerName;

    private String peerServer;

    private String ordererName;

    private String ordererServer;

    /**
     * This field and the ones after it come from the account.* properties, each under the key that
     * matches the field name.
     */
    private String userId;

    private String secret;

    private String fileSuffixName;

    private String orgName;

    private String orgMsp;

    private String cfgPath;


    public String getCaServer() {
        return caServer;
    }

    /**
     * Returns this instead of void so calls can be chained; every setter below follows the same
     * pattern.
     */
    public FabricClientSource setCaServer(String caServer) {
        this.caServer = caServer;
        return this;
    }

    public String getPeerName() {
        return peerName;
    }

    public FabricClientSource setPeerName(String peerName) {
        this.peerName = peerName;
        return this;
    }

    public String getPeerServer() {
        return peerServer;
    }

    public FabricClientSource setPeerServer(String peerServer) {
        this.peerServer = peerServer;
        return this;
    }

    public String getOrdererName() {
        return ordererName;
    }

    public FabricClientSource setOrdererName(String ordererName) {
        this.ordererName = ordererName;
        return this;
    }

    public String getOrdererServer() {
        return ordererServer;
    }

    public FabricClientSource setOrdererServer(String ordererServer) {
        this.ordererServer = ordererServer;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public FabricClientSource setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getSecret() {
        return secret;
    }

    public FabricClientSource setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public String getFileSuffixName() {
        return fileSuffixName;
    }

    public FabricClientSource setFileSuffixName(String fileSuffixName) {
        this.fileSuffixName = fileSuffixName;
        return this;
    }

    public String getOrgName() {
        return orgName;
    }

    public FabricClientSource setOrgName(String orgName) {
        this.orgName = orgName;
        return this;
    }

    public String getOrgMsp() {
        return orgMsp;
    }

    public FabricClientSource setOrgMsp(String orgMsp) {
        this.orgMsp = orgMsp;
        return this;
    }

    public String getCfgPath() {
        return cfgPath;
    }

    public FabricClientSource setCfgPath(String cfgPath) {
        this.cfgPath = cfgPath;
        return this;
    }


}
