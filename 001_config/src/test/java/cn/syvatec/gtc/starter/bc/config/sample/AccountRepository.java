/*
 * Repository for Account with String ids, found by scanning the sample package.
 */
package cn.syvatec.gtc.starter.bc.config.sample;

import org.syvatec.data.blockchain.repository.BlockChainRepository;

public interface AccountRepository extends BlockChainRepository<Account, String> {
}
