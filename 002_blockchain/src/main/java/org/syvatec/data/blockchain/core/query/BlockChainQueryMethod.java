package org.syvatec.data.blockchain.core.query;

import java.lang.reflect.Method;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.data.projection.ProjectionFactory;
import org.springframework.data.repository.core.RepositoryMetadata;
import org.springframework.data.repository.query.QueryMethod;
import org.springframework.util.StringUtils;

public class BlockChainQueryMethod extends QueryMethod {
    private final Query queryAnnotation;
    private final Class<?> returnClassType;

    /**
     * 创建一个新的BlockChainQueryMethod
     *
     * @param method     the {@link Method} invoked on the repository interface.
     * @param metadata   the {@link RepositoryMetadata} for the repository.
     * @param factory    the {@link ProjectionFactory} to inspect the return type.
     */
    public BlockChainQueryMethod(Method method, RepositoryMetadata metadata, ProjectionFactory factory) {
        super(method, metadata, factory);
        this.queryAnnotation = method.getAnnotation(Query.class);
        // This is the raw class, for example List for List<User>. The element type comes from
        // getReturnedObjectType instead.
        this.returnClassType = method.getReturnType();
    }


    public boolean hasAnnotatedQuery() {
        return queryAnnotation != null;
    }

    /**
     * A blank value counts as no query and returns null.
     */
    public String getAnnotatedQuery() {
        String query = (String) AnnotationUtils.getValue(this.queryAnnotation, "value");
        return StringUtils.hasText(query) ? query : null;
    }

    public Class<?> getReturnClassType() {
        return returnClassType;
    }
}
