/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package org.syvatec.data.blockchain.core;

/**
 * 区块链操作异常
 *
 */
public class BlockChainException extends RuntimeException {

    public BlockChainException(String message) {
        super(message);
    }
}
