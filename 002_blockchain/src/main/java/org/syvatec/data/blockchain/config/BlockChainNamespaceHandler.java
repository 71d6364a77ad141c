/*
 * Hooks the blockchain repositories into Spring XML configuration. init registers Spring Data's
 * generic repository parser, driven by BlockChainRepositoryConfigExtension, for the namespace's
 * "repositories" element.
 */
package org.syvatec.data.blockchain.config;

import org.syvatec.data.blockchain.repository.BlockChainRepositoryConfigExtension;
import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.springframework.data.repository.config.RepositoryBeanDefinitionParser;
import org.springframework.data.repository.config.RepositoryConfigurationExtension;

public class BlockChainNamespaceHandler extends NamespaceHandlerSupport {

    public void init() {

        RepositoryConfigurationExtension extension = new BlockChainRepositoryConfigExtension();
        RepositoryBeanDefinitionParser parser = new RepositoryBeanDefinitionParser(extension);
        registerBeanDefinitionParser("repositories", parser);
    }
}
