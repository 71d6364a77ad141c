package cn.syvatec.gtc.starter.bc.config;

import org.syvatec.data.blockchain.repository.BlockChainRepository;
import org.syvatec.data.blockchain.repository.BlockChainRepositoryFactoryBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 *
 * @describe 区块链Repositories自动配置
 */

@Configuration
@ConditionalOnProperty(prefix = "spring.data.blockchain.repositories", name = "enabled", havingValue = "true", matchIfMissing = true)
@ConditionalOnClass({ BlockChainRepository.class })
@ConditionalOnMissingBean(BlockChainRepositoryFactoryBean.class)
@Import(BlockChainRepositoriesRegistrar.class)
public class BlockChainRepositoriesAutoConfiguration {


}
