/*
 * Boots SampleApplication with one command-line property and checks what the starter contributes.
 * It expects the template, converter and mapping-context beans under fixed names and a repository
 * for the sample entity. It checks that the repositories.enabled switch removes every repository
 * bean, and that a user-defined BlockChainTemplate is the one returned when the template is looked
 * up by type.
 */
package cn.syvatec.gtc.starter.bc.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.syvatec.gtc.starter.bc.config.sample.Account;
import cn.syvatec.gtc.starter.bc.config.sample.AccountRepository;
import cn.syvatec.gtc.starter.bc.config.sample.SampleApplication;
import org.junit.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.syvatec.data.blockchain.core.BlockChainTemplate;
import org.syvatec.data.blockchain.core.convert.BlockChainConverter;
import org.syvatec.data.blockchain.core.convert.MappingBlockChainConverter;
import org.syvatec.data.blockchain.core.mapping.SimpleBlockChainMappingContext;

public class BlockChainAutoConfigurationTest {

    @Configuration
    static class UserTemplate {
        /**
         * Built once and kept static so the test can compare the context's bean with it by
         * identity, not merely by type.
         */
        static final BlockChainTemplate TEMPLATE = new BlockChainTemplate(new MappingBlockChainConverter(new SimpleBlockChainMappingContext()));

        @Bean
        public BlockChainTemplate myTemplate() {
            return TEMPLATE;
        }
    }

    /**
     * A non-web context, so no servlet container starts; the single argument arrives as a
     * command-line property such as --spring.data.blockchain.platform=fabric.
     */
    private static ConfigurableApplicationContext run(String argument, Class<?>... sources) {
        return new SpringApplicationBuilder(sources).web(false).run(argument);
    }

    @Test
    public void starterGivesTemplateConverterMappingContextAndRepositories() {
        // try-with-resources closes the context after each test, so no beans carry over into the
        // next test.
        try (ConfigurableApplicationContext context = run("--spring.data.blockchain.platform=fabric", SampleApplication.class)) {
            assertTrue(context.getBean("blockChainTemplate") instanceof BlockChainTemplate);
            assertTrue(context.getBean("blockChainConverter") instanceof BlockChainConverter);
            assertTrue(context.getBean("mappingContext") instanceof SimpleBlockChainMappingContext);
            // The repository reports Account as its entity, which shows the interface was found in
            // SampleApplication's package and mapped through @ChainCode.
            assertEquals(Account.class, context.getBean(AccountRepository.class).getEntityClass());
        }
    }

    @Test
    public void repositoriesCanBeTurnedOff() {
        try (ConfigurableApplicationContext context = run("--spring.data.blockchain.repositories.enabled=false", SampleApplication.class)) {
            // Zero names means no repository bean of this type was defined at all.
            assertEquals(0, context.getBeanNamesForType(AccountRepository.class).length);
        }
    }

    @Test
    public void userTemplateReplacesTheAutoConfiguredOne() {
        // UserTemplate is passed as a second source, so its myTemplate bean is registered
        // alongside the auto-configuration; the lookup by type must resolve to that bean.
        try (ConfigurableApplicationContext context = run("--spring.data.blockchain.repositories.enabled=false", SampleApplication.class, UserTemplate.class)) {
            // Repositories stay off: they are wired to the bean named blockChainTemplate.
            assertSame(UserTemplate.TEMPLATE, context.getBean(BlockChainTemplate.class));
        }
    }
}
