/*
 * Repository for Asset keyed by String id, with a query derived from the owner field.
 */
package org.syvatec.example;

import java.util.List;

import org.syvatec.data.blockchain.repository.BlockChainRepository;

public interface AssetRepository extends BlockChainRepository<Asset, String> {

    List<Asset> findByOwner(String owner);
}
