/*
 * Plugin entry point that builds the shared session, file store, reader bridge and both command
 * handlers. It routes text commands to CommandHandler and JSON commands to SdkCommandHandler.
 * initialize must finish before invoke or invokeJson, since the handlers are created there. Each
 * failure caught in these methods is wrapped in a PluginException with PLUGIN_ERROR and a
 * GENERAL_ERROR reason.
 */
package com.telmerex.mobile.sdk.plugin2;

import android.content.Context;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusReason;
import com.telmerex.mobile.sdk.plugin.PluginBridge;
import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.exception.PluginException;
import com.telmerex.mobile.sdk.types.ResultCode;
import com.telmerex.mobile.sdk.d.a.commands.CommandHandler;
import com.telmerex.mobile.sdk.d.a.commands.SdkCommandHandler;
import com.telmerex.mobile.sdk.d.a.commands.CommandSession;
import com.telmerex.mobile.sdk.connection.CommandProcessor;
import com.telmerex.mobile.sdk.connection.EventForwarder;
import com.telmerex.mobile.sdk.connection.MobileReaderBridge;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStore;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStoreException;

import org.json.JSONObject;

public class SecurePlugin implements PluginBridge {
    private Context context;
    private PluginHost callback;
    private EventForwarder eventForwarder;
    private FileStore fileStore;
    private CommandHandler commandHandler;
    private SdkCommandHandler sdkCommandHandler;
    private CommandSession session;

    public SecurePlugin(final Context context, final PluginHost callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void initialize() throws PluginException {
        // The session is opened before anything receives it, and the store is initialised before
        // its files are loaded into the session. The processor is reset before the bridge is
        // initialised with it.
        try {
            session = new CommandSession();
            session.open();
            fileStore = new FileStore(context);
            fileStore.init();
            loadFiles();
            final MobileReaderBridge readerBridge = new MobileReaderBridge(context);
            eventForwarder = new EventForwarder(callback, readerBridge);
            final CommandProcessor processor = new CommandProcessor(readerBridge, fileStore, callback, session);
            processor.reset();
            readerBridge.initialize(eventForwarder, processor);
            sdkCommandHandler = new SdkCommandHandler(fileStore, eventForwarder, session);
            commandHandler = new CommandHandler(fileStore, session);
        } catch (Exception e) {
            SdkStatus status = new SdkStatus(SdkStatus.Code.PLUGIN_ERROR, new StatusReason(ResultCode.GENERAL_ERROR.getValue(), e.getLocalizedMessage()));
            throw new PluginException(status, e);
        }
    }

    @Override
    public String invoke(String commandJSON) throws PluginException {
        try {
            JSONObject command = ByteUtils.parseJson(commandJSON);
            JSONObject result = commandHandler.dispatch(command);
            return ByteUtils.toText(result);
        } catch (CommandParseException e) {
            SdkStatus status = new SdkStatus(SdkStatus.Code.PLUGIN_ERROR, new StatusReason(ResultCode.GENERAL_ERROR.getValue(), "SECommand exchange error"));
            throw new PluginException(status, e);
        }
    }

    @Override
    public JSONObject invokeJson(JSONObject input) throws PluginException {
        try {
            return sdkCommandHandler.handle(input);
        } catch (Exception e) {
            SdkStatus status = new SdkStatus(SdkStatus.Code.PLUGIN_ERROR, new StatusReason(ResultCode.GENERAL_ERROR.getValue(), "SECommand exchange error"));
            throw new PluginException(status, e);
        }
    }

    /**
     * Registers every stored file as a default file that is neither protected nor invalid. This
     * runs during initialize, before the command handlers are created.
     */
    private void loadFiles() throws FileStoreException {
        for (final FileId file : fileStore.listFiles())
            session.putFileState(file, false, false, false, true);
    }
}
