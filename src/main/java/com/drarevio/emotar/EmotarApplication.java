package com.drarevio.emotar;

import android.app.Application;
import android.content.Intent;

import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.DesignCollection;
import com.drarevio.emotar.data.model.Hair;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.service.models.ModelsInstallService;
import com.drarevio.emotar.ui.core.Main;
import com.parse.Parse;
import com.parse.ParseObject;

import dagger.ObjectGraph;

import mortar.Mortar;
import mortar.MortarScope;

import timber.log.Timber;

public class EmotarApplication extends Application {
    private ObjectGraph mObjectGraph;
    private MortarScope mRootScope;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());

        ParseObject.registerSubclass(Head.class);
        ParseObject.registerSubclass(Hair.class);
        ParseObject.registerSubclass(DesignCollection.class);
        ParseObject.registerSubclass(Body.class);
        ParseObject.registerSubclass(Avatar.class);
        // The app keeps its objects in the local datastore only, so nothing reaches the server,
        // which the setting points at this machine.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        Main main = new Main(this);
        mObjectGraph = ObjectGraph.create(main.getDaggerModule());
        mRootScope = MortarScope.buildRootScope()
                .withService(Mortar.OBJECT_GRAPH, mObjectGraph)
                .build(main.getMortarScopeName());
        // The bundled models install in the background; the splash waits for the result.
        startService(new Intent(this, ModelsInstallService.class));
    }

    /**
     * The root Mortar scope answers for its services, so views and activities find it here.
     */
    @Override
    public Object getSystemService(String name) {
        if (mRootScope != null && mRootScope.hasService(name)) {
            return mRootScope.getService(name);
        }
        return super.getSystemService(name);
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }
}
