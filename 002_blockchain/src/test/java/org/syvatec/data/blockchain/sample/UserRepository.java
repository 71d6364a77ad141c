/*
 * Repository for User keyed by String id; findByName and countByName are derived from their method
 * names.
 */
package org.syvatec.data.blockchain.sample;

import java.util.List;

import org.syvatec.data.blockchain.repository.BlockChainRepository;

public interface UserRepository extends BlockChainRepository<User, String> {

    List<User> findByName(String name);

    Long countByName(String name);
}
