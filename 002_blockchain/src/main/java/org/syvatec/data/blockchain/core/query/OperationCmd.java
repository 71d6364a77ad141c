/*
 * Mutable holder for one chaincode command: mode, channel, chaincode id, version, function name
 * and string arguments. Each setter and add returns this, so calls can be chained, as
 * BlockChainPartQuery does when it builds a command.
 */
package org.syvatec.data.blockchain.core.query;

import java.util.ArrayList;
import java.util.List;

public class OperationCmd {
    private String cmdMode;
    private String channelId;
    private String chainCodeId;
    private String version;
    private String method;
    /**
     * May stay null; the Fabric template sets arguments only when this list is non-null and
     * non-empty.
     */
    private List<String> args;

    public String getCmdMode() {
        return cmdMode;
    }

    public OperationCmd setCmdMode(String cmdMode) {
        this.cmdMode = cmdMode;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public OperationCmd setMethod(String method) {
        this.method = method;
        return this;
    }

    public List<String> getArgs() {
        return args;
    }

    /**
     * The list passed in is stored as is, and later add calls append to that same list.
     */
    public OperationCmd setArgs(List<String> args) {
        this.args = args;
        return this;
    }

    /**
     * 追加参数，忽略 null
     *
     * @param arg
     */
    public OperationCmd add(String arg) {
        // Null arguments are dropped, and the list is created on the first non-null add, so args
        // stays null until then.
        if (arg != null) {
            if (args == null) {
                args = new ArrayList<>();
            }
            args.add(arg);
        }
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public OperationCmd setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChainCodeId() {
        return chainCodeId;
    }

    public OperationCmd setChainCodeId(String chainCodeId) {
        this.chainCodeId = chainCodeId;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public OperationCmd setVersion(String version) {
        this.version = version;
        return this;
    }
}
