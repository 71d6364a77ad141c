/*
 * Loads repositories.xml from the classpath and checks that the XML repositories element yields a
 * UserRepository whose entity class is User, showing that the XML configuration both scans for
 * repositories and maps their entities.
 */
package org.syvatec.data.blockchain.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.syvatec.data.blockchain.sample.User;
import org.syvatec.data.blockchain.sample.UserRepository;

public class BlockChainNamespaceHandlerTest {

    @Test
    public void xmlRepositoriesElementGivesTheRepository() {
        try (GenericXmlApplicationContext context = new GenericXmlApplicationContext("classpath:repositories.xml")) {
            assertEquals(User.class, context.getBean(UserRepository.class).getEntityClass());
        }
    }
}
