/*
 * Carries out repository calls by building an OperationCmd aimed at the entity's channel, chain
 * code and version and passing it to BlockChainOperations.execute. findById and query send it in
 * query mode, while save and invoke send it in invoke mode. Every operation reads
 * entityInformation, so only instances built with the metadata constructor can run them. The
 * entity class is either set from that metadata or resolved lazily from the subclass's generic
 * type and then cached in entityClass.
 */
package org.syvatec.data.blockchain.repository;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.syvatec.data.blockchain.client.fabric.FabricCmdMode;
import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.syvatec.data.blockchain.core.convert.ObjectConvert;
import org.syvatec.data.blockchain.core.entity.BlockChainEntityInformation;
import org.syvatec.data.blockchain.core.query.OperationCmd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * @Package org.syvatec.data.blockchain.repository
 */
public abstract class AbstractBlockChainRepository<T, ID extends Serializable> implements
        BlockChainRepository<T, ID> {
    final static Logger LOGGER = LoggerFactory.getLogger(AbstractBlockChainRepository.class);

    protected BlockChainOperations blockChainOperations;
    protected Class<T> entityClass;
    /**
     * Source of channel, chain code, version and Java type; stays null unless the metadata
     * constructor is used.
     */
    protected BlockChainEntityInformation<T, ID> entityInformation;

    /**
     * Leaves every field null; operations and entity class must be set through the setters before
     * use.
     */
    public AbstractBlockChainRepository() {
    }

    /**
     * Creates a new {@link AbstractBlockChainRepository} for the given {@link BlockChainOperations}.
     *
     * @param blockChainOperations must not be {@literal null}.
     */
    public AbstractBlockChainRepository(BlockChainOperations blockChainOperations) {
        Assert.notNull(blockChainOperations, "BlockChainOperations must not be null!");
        setBlockChainOperations(blockChainOperations);
    }

    public AbstractBlockChainRepository(BlockChainEntityInformation<T, ID> metadata, BlockChainOperations blockChainOperations) {
        this(blockChainOperations);
        Assert.notNull(metadata, "BlockChainEntityInformation must not be null!");
        this.entityInformation = metadata;
        // Setting the class here means getEntityClass never needs the reflective lookup for
        // factory-built repositories.
        setEntityClass(entityInformation.getJavaType());
    }

    /**
     * Turns the ID into the single string argument sent to the chain; findById rejects a null or
     * empty result.
     */
    protected abstract String stringIdRepresentation(ID id);

    @Override
    public T findById(ID id) {
        Assert.hasLength(stringIdRepresentation(id), "Cannot query empty ID.");

        OperationCmd operationCmd = new OperationCmd();
        operationCmd.setMethod("findById").setChannelId(entityInformation.getChannel()).setCmdMode(FabricCmdMode.query.name()).setChainCodeId(entityInformation.getChainCode()).setVersion(entityInformation.getVersion()).add(stringIdRepresentation(id));
        // The raw string reply is decoded into the entity class by ObjectConvert.
        String res = blockChainOperations.execute(operationCmd, getEntityClass());
        return ObjectConvert.toObject(res,getEntityClass());
    }

    @Override
    public <S extends T> S save(S entity) {
        Assert.notNull(entity, "Cannot save 'null' entity.");
        OperationCmd operationCmd = new OperationCmd();
        operationCmd.setMethod("save").setChannelId(entityInformation.getChannel()).setCmdMode(FabricCmdMode.invoke.name()).setChainCodeId(entityInformation.getChainCode()).setVersion(entityInformation.getVersion());
        Class clazz = getEntityClass();
        // Only fields declared on the entity class itself are sent, not inherited ones.
        Field[] fields = clazz.getDeclaredFields();
        List<String> args = new ArrayList<String>();
        // 空值记为空串,字符串原样保留,其余元素转成json
        Arrays.stream(fields).forEach(field -> {
            boolean flag = field.isAccessible();
            try {
                field.setAccessible(true);
                Object o = field.get(entity);
                // StringUtils.isEmpty is true for both null and "", so either maps to ""; the
                // class check is exact, so "abc" stays "abc" while an Integer 5 goes through
                // toJson.
                if (StringUtils.isEmpty(o)){
                    args.add("");
                }else if (o.getClass() == String.class){
                    args.add((String)o);
                }else {
                    args.add(ObjectConvert.toJson(o));
                }
            } catch (IllegalAccessException e) {
                // The unreadable field is logged and adds no argument, so the list has one entry
                // fewer than the declared fields.
                LOGGER.warn("save",e);
            }
            // Runs after the catch as well, since it does not rethrow, so the field's original
            // accessibility is always restored.
            field.setAccessible(flag);
        });
        operationCmd.setArgs(args);

        // The reply string is discarded; the caller gets back the same instance it passed in.
        blockChainOperations.execute(operationCmd,clazz);
        return entity;
    }

    @Override
    public String invoke(String method, List<String> args) {
        Assert.hasLength(method, "Cannot invoke empty method.");
        Assert.notNull(args, "Cannot invoke 'null' as a List.");
        // At least one argument is required; an empty list fails before any command is built.
        Assert.notEmpty(args, "Cannot invoke empty List.");
        OperationCmd operationCmd = new OperationCmd();
        operationCmd.setMethod(method).setChannelId(entityInformation.getChannel()).setCmdMode(FabricCmdMode.invoke.name()).setChainCodeId(entityInformation.getChainCode()).setVersion(entityInformation.getVersion()).setArgs(args);
        // Returns the raw reply with no conversion, unlike findById.
        return blockChainOperations.execute(operationCmd,getEntityClass());
    }

    @Override
    public String query(String method, List<String> args) {
        Assert.hasLength(method, "Cannot query empty method.");
        Assert.notNull(args, "Cannot query 'null' as a List.");
        Assert.notEmpty(args, "Cannot query empty List.");
        OperationCmd operationCmd = new OperationCmd();
        operationCmd.setMethod(method).setChannelId(entityInformation.getChannel()).setCmdMode(FabricCmdMode.query.name()).setChainCodeId(entityInformation.getChainCode()).setVersion(entityInformation.getVersion()).setArgs(args);
        return blockChainOperations.execute(operationCmd,getEntityClass());
    }

    /**
     * 解析仓储层的实体类型
     *
     * @return
     */
    private Class<T> resolveReturnedClassFromGenericType() {
        // Takes the first type argument of the matched SimpleBlockChainRepository supertype; for a
        // subclass declared as extending SimpleBlockChainRepository<User> this yields User.
        ParameterizedType parameterizedType = resolveReturnedClassFromGenericType(getClass());
        return (Class<T>) parameterizedType.getActualTypeArguments()[0];
    }

    /**
     * 解析扩展接口的类型信息
     *
     * @param clazz
     * @return
     */
    private ParameterizedType resolveReturnedClassFromGenericType(Class<?> clazz) {
        Object genericSuperclass = clazz.getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
            Type rawtype = parameterizedType.getRawType();
            if (SimpleBlockChainRepository.class.equals(rawtype)) {
                return parameterizedType;
            }
        }

        // Walks up one level per call; if no parameterized SimpleBlockChainRepository is found,
        // Object's superclass is null and the next call throws NullPointerException, which
        // getEntityClass wraps.
        return resolveReturnedClassFromGenericType(clazz.getSuperclass());
    }

    @Override
    public Class<T> getEntityClass() {
        if (!isEntityClassSet()) {
            try {
                // The resolved class is cached, so reflection runs at most once per successful
                // lookup.
                this.entityClass = resolveReturnedClassFromGenericType();
            } catch (Exception e) {
                throw new InvalidDataAccessApiUsageException(
                        "Unable to resolve EntityClass. Please use according setter!", e);
            }
        }
        return entityClass;
    }

    private boolean isEntityClassSet() {
        return this.entityClass != null;
    }

    /**
     * Final so subclasses cannot bypass the null check.
     */
    public final void setEntityClass(Class<T> entityClass) {
        Assert.notNull(entityClass, "EntityClass must not be null.");
        this.entityClass = entityClass;
    }

    public final void setBlockChainOperations(BlockChainOperations blockChainOperations) {
        Assert.notNull(blockChainOperations, "BlockChainOperations must not be null.");
        this.blockChainOperations = blockChainOperations;
    }
}
