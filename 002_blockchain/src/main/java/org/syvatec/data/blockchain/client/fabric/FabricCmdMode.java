package org.syvatec.data.blockchain.client.fabric;

/**
 * 发送到链上的命令的模式
 *
 */
public enum FabricCmdMode {
    /**
     *  交易命令
     */
    invoke,
    /**
     *  查询命令
     */
    query;
}
