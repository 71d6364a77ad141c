/*
 * Turns a repository method call into a chaincode command and converts the answer back into the
 * method's return type. The method name becomes the chaincode function, the entity supplies
 * channel, chaincode id and version, and each parameter becomes one string argument in call order.
 * The result string is converted by trying a basic type first, then a single entity, then a
 * collection, and finally the plain return class.
 */
package org.syvatec.data.blockchain.core.query;

import com.fasterxml.jackson.databind.type.CollectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.syvatec.data.blockchain.client.fabric.FabricCmdMode;
import org.syvatec.data.blockchain.core.BlockChainOperations;
import org.syvatec.data.blockchain.core.convert.ObjectConvert;
import org.syvatec.data.blockchain.core.entity.BlockChainPersistentEntity;
import org.syvatec.data.blockchain.core.mapping.BlockChainPersistentProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mapping.context.MappingContext;
import org.springframework.util.StringUtils;

public class BlockChainPartQuery extends AbstractBlockChainRepositoryQuery {

    private static final Logger logger = LoggerFactory.getLogger(BlockChainPartQuery.class);

    private final MappingContext<?, BlockChainPersistentProperty> mappingContext;

    /**
     * Creates a new {@link BlockChainPartQuery} from the given {@link BlockChainQueryMethod} and
     * {@link BlockChainOperations}.
     *
     * @param method
     * @param blockChainOperations
     */
    public BlockChainPartQuery(BlockChainQueryMethod method, BlockChainOperations blockChainOperations) {
        super(method, blockChainOperations);
        // The mapping context is taken from the converter of the operations object passed in.
        this.mappingContext = blockChainOperations.getBlockChainConverter().getMappingContext();
    }

    @Override
    public Object execute(Object[] parameters) {
        Class<?> returnClass = queryMethod.getReturnClassType();
        Class<?> entityClass = queryMethod.getEntityInformation().getJavaType();
        BlockChainPersistentEntity persistentEntity = blockChainOperations.getPersistentEntityFor(entityClass);
        List<String> args = new ArrayList<>();
        Arrays.stream(parameters).forEach(parameter -> {
            // StringUtils.isEmpty is true for null and for "", so a null parameter becomes "" and
            // the argument positions stay aligned with the method's parameters.
            if (StringUtils.isEmpty(parameter)) {
                args.add("");
            } else if (parameter.getClass() == String.class) {
                args.add((String) parameter);
            } else {
                // Any non-String parameter, numbers and entities alike, is sent as the output of
                // ObjectConvert.toJson.
                args.add(ObjectConvert.toJson(parameter));
            }
        });
        OperationCmd operationCmd = new OperationCmd();
        operationCmd
                .setMethod(queryMethod.getName())
                .setChannelId(persistentEntity.getChannel())
                .setCmdMode(FabricCmdMode.invoke.name())
                .setChainCodeId(persistentEntity.getChainCode())
                .setVersion(persistentEntity.getVersion())
                .setArgs(args);
        String res = blockChainOperations.execute(operationCmd, entityClass);
        // A null or empty result returns null before any conversion.
        if (StringUtils.isEmpty(res)) {
            return null;
        }
        // A non-null result from toBaseObject is returned directly, before any entity or
        // collection handling.
        Object o = ObjectConvert.toBaseObject(res, returnClass);
        if (o != null) {
            return o;
        }
        if (queryMethod.isQueryForEntity() && !queryMethod.isCollectionQuery()) {
            return ObjectConvert.toObject(res, entityClass);
        } else if (queryMethod.isCollectionQuery()) {
            // When the element type equals the entity class the entity converter is used;
            // otherwise a Jackson type Collection of the returned object type is built and the
            // JSON is read into it.
            if (entityClass == queryMethod.getReturnedObjectType()) {
                return ObjectConvert.conventCollectionEntity(res, entityClass);
            } else {
                CollectionType collectionType = ObjectConvert.getMapper().getTypeFactory().constructCollectionType(Collection.class, queryMethod.getReturnedObjectType());
                return ObjectConvert.jonToObject(res, collectionType);
            }
        }
        // Reached for non-collection queries whose result is not the entity.
        return ObjectConvert.jonToObject(res, returnClass);
    }
}
