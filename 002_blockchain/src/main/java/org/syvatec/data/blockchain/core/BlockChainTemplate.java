/*
 * Runs chain commands by picking a Fabric runner from the platform string and handing it a lazily
 * built FabricClientSource. It also resolves mapping metadata for @ChainCode classes through the
 * converter. The application context must reach the converter through setApplicationContext before
 * the first execute, because the client settings are read from that context's Environment. Any
 * failure in execute, including an unsupported platform, is logged and rethrown as a
 * BlockChainException.
 */
package org.syvatec.data.blockchain.core;

import org.syvatec.data.blockchain.annotations.ChainCode;
import org.syvatec.data.blockchain.client.BlockChainPlatform;
import org.syvatec.data.blockchain.client.fabric.FabricClientSource;
import org.syvatec.data.blockchain.core.convert.BlockChainConverter;
import org.syvatec.data.blockchain.core.entity.BlockChainPersistentEntity;
import org.syvatec.data.blockchain.core.fabric.AliFabricChainTemplate;
import org.syvatec.data.blockchain.core.fabric.FabricChainTemplate;
import org.syvatec.data.blockchain.core.query.OperationCmd;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.util.Assert;

/**
 * 区块链执行默认实现
 *
 */
public class BlockChainTemplate implements BlockChainOperations, ApplicationContextAware  {
    private static final Logger logger = LoggerFactory.getLogger(BlockChainTemplate.class);

    private BlockChainConverter blockChainConverter;
    /**
     * Compared case-insensitively with enum names, so "fabric" selects FABRIC and "ali_fabric"
     * selects ALI_FABRIC; HUAWEI_FABRIC or any other value ends in the not-supported error.
     */
    private String platform = "fabric";
    /**
     * Volatile so that a source published by one thread is seen by the others; null means it still
     * has to be read from the environment.
     */
    private volatile FabricClientSource fabricClientSource;


    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Passes the context on to the converter; MappingBlockChainConverter keeps it and hands it
        // back to initFabricSource.
        if(blockChainConverter instanceof  ApplicationContextAware){
            ((ApplicationContextAware) blockChainConverter).setApplicationContext(context);
        }
    }

    public BlockChainTemplate(BlockChainConverter blockChainConverter) {
        Assert.notNull(blockChainConverter, "blockChainConverter must not be null!");
        this.blockChainConverter = blockChainConverter;
    }

    @Override
    public BlockChainConverter getBlockChainConverter() {
        return this.blockChainConverter;
    }

    @Override
    public String execute(OperationCmd cmd, Class<?> clazz) {
        try{
            if(BlockChainPlatform.FABRIC.name().equalsIgnoreCase(platform)){
                initFabricSource();
                return  FabricChainTemplate.doCmd(fabricClientSource, cmd);
            }else if(BlockChainPlatform.ALI_FABRIC.name().equalsIgnoreCase(platform)){
                initFabricSource();
                return  AliFabricChainTemplate.doCmd(fabricClientSource, cmd);
            }else {
                throw new BlockChainException("not support platform:"+platform);
            }
        }catch (Exception e){
            // The not-supported exception thrown above is caught here too, so callers get the
            // wrapped "execute cmd error:" message, which carries the cause only as text.
            logger.error("execute",e);
            throw  new BlockChainException("execute cmd error:"+e);
        }
    }

    private void initFabricSource(){
        // Once a source exists, whether built here or given through setFabricClientSource, the
        // environment is not read again.
        if(fabricClientSource != null) return;
        // With MappingBlockChainConverter this throws a NullPointerException until the application
        // context has been set.
        Environment environment = blockChainConverter.getApplicationContext().getEnvironment();
        // Two threads arriving together may each build a source; both read the same properties, so
        // whichever one is published last serves equally well.
        FabricClientSource fabricClientSource = new FabricClientSource();

        fabricClientSource.setCaServer(environment.getProperty("spring.data.blockchain.fabric.client.caServer"))
                .setPeerName(environment.getProperty("spring.data.blockchain.fabric.client.peerName"))
                .setPeerServer(environment.getProperty("spring.data.blockchain.fabric.client.peerServer"))
                .setOrdererName(environment.getProperty("spring.data.blockchain.fabric.client.ordererName"))
                .setOrdererServer(environment.getProperty("spring.data.blockchain.fabric.client.ordererServer"))

                .setUserId(environment.getProperty("spring.data.blockchain.fabric.account.userId"))
                .setSecret(environment.getProperty("spring.data.blockchain.fabric.account.secret"))
                .setFileSuffixName(environment.getProperty("spring.data.blockchain.fabric.account.fileSuffixName"))
                .setOrgMsp(environment.getProperty("spring.data.blockchain.fabric.account.orgMsp"))
                .setOrgName(environment.getProperty("spring.data.blockchain.fabric.account.orgName"))
                .setCfgPath(environment.getProperty("spring.data.blockchain.fabric.account.cfgPath"))
        ;
        // Published only once filled, so a concurrent execute never sees an empty source.
        this.fabricClientSource = fabricClientSource;
    }


    @Override
    public BlockChainPersistentEntity getPersistentEntityFor(Class clazz) {
        // Rejects a class without @ChainCode with an IllegalArgumentException before the mapping
        // context is asked.
        Assert.isTrue(clazz.isAnnotationPresent(ChainCode.class),
                "Unable to identify index name. " + clazz.getSimpleName()
                        + " is not a Document. Make sure the ChainCode class is annotated with @ChainCode(channel=\"foo\")");

        return blockChainConverter.getMappingContext().getPersistentEntity(clazz);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Setting a source in advance skips the environment lookup, since initFabricSource returns
     * early when a source is present.
     */
    public void setFabricClientSource(FabricClientSource fabricClientSource) {
        this.fabricClientSource = fabricClientSource;
    }
}
