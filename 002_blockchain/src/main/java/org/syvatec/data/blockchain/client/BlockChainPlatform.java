package org.syvatec.data.blockchain.client;

/**
 * 区块链提供商
 *
 *   不一定完全按照
 *
 */


public enum BlockChainPlatform {
    /**
     *   标准化的Fabric(内部资源不一定支持  ali_link  和 huawei_link)
     */
    FABRIC,
    /**
     * execute matches names case-insensitively and rejects HUAWEI_FABRIC as an unsupported
     * platform.
     */
    ALI_FABRIC,
    HUAWEI_FABRIC;
}
