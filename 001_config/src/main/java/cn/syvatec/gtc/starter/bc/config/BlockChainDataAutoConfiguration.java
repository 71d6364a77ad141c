/*
 * Spring Boot auto-configuration that runs only when BlockChainTemplate is on the classpath. It
 * builds a mapping context, wraps it in a converter, and passes the converter to the template.
 * Each bean is created only if the application has not defined its own bean of that type.
 */
package cn.syvatec.gtc.starter.bc.config;

import org.syvatec.data.blockchain.core.BlockChainTemplate;
import org.syvatec.data.blockchain.core.convert.BlockChainConverter;
import org.syvatec.data.blockchain.core.convert.MappingBlockChainConverter;
import org.syvatec.data.blockchain.core.mapping.SimpleBlockChainMappingContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass({BlockChainTemplate.class})
public class BlockChainDataAutoConfiguration {


    // The platform comes from spring.data.blockchain.platform and is "fabric" when unset.
    @Bean
    @ConditionalOnMissingBean
    public BlockChainTemplate blockChainTemplate(@Value("${spring.data.blockchain.platform:fabric}") String platform,
                                                 BlockChainConverter converter){
        try {
            BlockChainTemplate blockChainTemplate=new BlockChainTemplate(converter);
            blockChainTemplate.setPlatform(platform);
            return blockChainTemplate;
        } catch (Exception ex) {
            // Any exception from construction or setPlatform is rethrown unchecked, so context
            // startup fails instead of leaving no template bean.
            throw new IllegalStateException(ex);
        }
    }

    @Bean
    @ConditionalOnMissingBean
    public BlockChainConverter blockChainConverter(SimpleBlockChainMappingContext mappingContext) {
        // The converter resolves entity mappings through the injected context, whether that is the
        // default below or a user-defined one.
        return new MappingBlockChainConverter(mappingContext);
    }

    @Bean
    @ConditionalOnMissingBean
    public SimpleBlockChainMappingContext mappingContext() {
        return new SimpleBlockChainMappingContext();
    }


}
