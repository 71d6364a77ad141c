/*
 * Importing BlockChainRepositoriesRegistrar means that placing this annotation on a configuration
 * class triggers repository registration. The standard Spring Data attributes steer scanning,
 * filtering and custom-implementation lookup, and the last attribute picks the operations bean.
 */
package org.syvatec.data.blockchain.repository;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.ComponentScan.Filter;
import org.springframework.context.annotation.Import;
import org.springframework.data.repository.config.DefaultRepositoryBaseClass;
import org.springframework.data.repository.query.QueryLookupStrategy.Key;

/**
 * 启用区块链仓储，扫描所在配置类的包（或 basePackages）中的仓储接口
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import(BlockChainRepositoriesRegistrar.class)
public @interface EnableBcRepositories {

    /**
     * basePackages 的别名
     */
    String[] value() default {};

    String[] basePackages() default {};

    /**
     * The packages of these classes are scanned as well, as a type-safe alternative to package
     * names.
     */
    Class<?>[] basePackageClasses() default {};

    Filter[] includeFilters() default {};

    Filter[] excludeFilters() default {};

    /**
     * Appended to a repository interface name to find its custom implementation, for example
     * AccountRepository with AccountRepositoryImpl.
     */
    String repositoryImplementationPostfix() default "Impl";

    String namedQueriesLocation() default "";

    /**
     * A declared query is tried first, and otherwise a query is derived from the method.
     */
    Key queryLookupStrategy() default Key.CREATE_IF_NOT_FOUND;

    /**
     * The factory bean that builds each repository proxy; replace it to customise how repositories
     * are created.
     */
    Class<?> repositoryFactoryBeanClass() default BlockChainRepositoryFactoryBean.class;

    /**
     * DefaultRepositoryBaseClass marks that the factory's own default implementation is used.
     */
    Class<?> repositoryBaseClass() default DefaultRepositoryBaseClass.class;

    /**
     * When false, repository interfaces declared inside other classes are left out of the scan.
     */
    boolean considerNestedRepositories() default false;

    /**
     * 仓储使用的 BlockChainOperations bean 名称
     */
    String blockChainTemplateRef() default "blockChainTemplate";
}
