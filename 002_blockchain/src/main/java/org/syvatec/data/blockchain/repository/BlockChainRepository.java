package org.syvatec.data.blockchain.repository;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.repository.Repository;

/**
 * @Package org.syvatec.data.blockchain.repository
 */
public interface BlockChainRepository<T,ID extends Serializable> extends Repository<T,ID> {

    /**
     * 根据key查询
     * @param id
     * @return
     */
    T findById(ID id);
    /**
     * 保存记录
     * @param entity
     * @return 保存实体
     */
    <S extends T> S save(S entity);

    /**
     * 调用事务方法
     * @param method
     * @param args
     * @return
     */
    String invoke(String method, List<String> args);

    /**
     * 查询方法
     * @param method
     * @param args
     * @return
     */
    String query(String method, List<String> args);

    /**
     * getEntityClass
     * @return
     */
    Class<T> getEntityClass();
}
