/*
 * Exercises BlockChainTemplate without any network. Entity metadata comes from the sample User's
 * @ChainCode, a class the mapping context cannot take is refused, and an unknown platform name is
 * rejected with a wrapped message.
 */
package org.syvatec.data.blockchain.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.syvatec.data.blockchain.core.convert.MappingBlockChainConverter;
import org.syvatec.data.blockchain.core.entity.BlockChainPersistentEntity;
import org.syvatec.data.blockchain.core.mapping.SimpleBlockChainMappingContext;
import org.syvatec.data.blockchain.core.query.OperationCmd;
import org.syvatec.data.blockchain.sample.User;

public class BlockChainTemplateTest {

    private final BlockChainTemplate template = new BlockChainTemplate(new MappingBlockChainConverter(new SimpleBlockChainMappingContext()));

    @Test
    public void entityMetadataComesFromChainCode() {
        BlockChainPersistentEntity entity = template.getPersistentEntityFor(User.class);
        assertEquals("mychannel", entity.getChannel());
        assertEquals("usercc", entity.getChainCode());
        assertEquals("1.0", entity.getVersion());
        try {
            // String is not accepted as an entity, so the lookup throws IllegalArgumentException
            // rather than returning null.
            template.getPersistentEntityFor(String.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void unsupportedPlatformIsRefused() {
        template.setPlatform("huawei_fabric");
        try {
            // The platform is checked when a command runs, so an empty command is enough to reach
            // that check.
            template.execute(new OperationCmd(), User.class);
            fail();
        } catch (BlockChainException e) {
            // The inner BlockChainException's toString follows the execute-error prefix, so the
            // message shows both the original exception class and its text.
            assertEquals("execute cmd error:org.syvatec.data.blockchain.core.BlockChainException: not support platform:huawei_fabric", e.getMessage());
        }
    }
}
