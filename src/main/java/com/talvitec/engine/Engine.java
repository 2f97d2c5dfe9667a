/*
 * Engine wraps an EngineConnection and caches what was last sent to it, so repeated queries and
 * verifications resend a model or specification only when it changed. Every synchronized entry
 * point first runs ensureStarted, directly or through transfer; when backend.a() is false, that
 * runs the backend start sequence and clears the cache. Any failure inside an entry point calls
 * abortEngine and is rethrown as EngineException. The option setters call resetEngine before
 * writing a backend field. onStart and onReset are empty hooks that a subclass can override.
 */
package com.talvitec.engine;

import com.talvitec.gui.verifier.Verification;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;

import java.io.IOException;
import java.util.Vector;

import unnamed.LoadedModel;
import unnamed.EngineConnection;
import unnamed.EngineException;

public class Engine {

    public EngineConnection backend = new EngineConnection();

    private int modelVersion; // Version of the loaded model.
    private LoadedModel loadedModel; // Model loaded in the engine.
    private String loadedSource; // Specification loaded in the engine.

    /**
     * Empty hook run by ensureStarted right after the cache is cleared; an exception thrown by an
     * override reaches the calling entry point's catch, which aborts the engine.
     */
    public void onStart() throws java.io.IOException, EngineException {
    }

    /**
     * Empty hook run by resetEngine and abortEngine, and only when backend.a() is true.
     */
    public void onReset() {
    }

    /**
     * Each option setter resets first and then writes its backend field; unlike the entry points,
     * the setters are not synchronized.
     */
    public final void setStringOption(String option) {
        resetEngine();
        backend.c_2 = option;
    }

    public final void setIntOption(int option) {
        resetEngine();
        backend.e = option;
    }

    public final void setSecondStringOption(String string) {
        resetEngine();
        backend.b_2 = string;
    }

    public final void setSecondIntOption(int secondIntOption) {
        resetEngine();
        backend.f = secondIntOption;
    }

    public final void resetEngine() {
        if (backend.a())
        {
            backend.b_2();
            this.onReset();
        }
    }

    /**
     * Same condition and hook as resetEngine, but it calls backend.c() instead of backend.b_2();
     * every entry point's catch uses this one.
     */
    public final void abortEngine() {
        if (backend.a())
        {
            backend.c();
            this.onReset();
        }
    }

    /**
     * Clearing the cache forces a resend on the first transfer or verify after a start:
     * loadedModel is null, so any non-null model differs from it, and spec.equals(null) is false
     * for any spec.
     */
    private void ensureStarted() throws EngineException, IOException {
        if (!backend.a())
        {
            backend.a_2();
            modelVersion = -1;
            loadedModel = null;
            loadedSource = null;
            this.onStart();
        }
    }

    /**
     * Any Throwable, including unchecked ones, goes through abortEngine and is rethrown wrapped in
     * EngineException. This pattern repeats in every synchronized entry point.
     */
    public final synchronized String getFirstOutput() throws EngineException, IOException {
        try {
            ensureStarted();
            return backend.a_3();
        } catch (Throwable e) {
            abortEngine();
            throw new EngineException(e);
        }
    }

    public final synchronized String getSecondOutput() throws EngineException, IOException {
        try {
            ensureStarted();
            return backend.b_3();
        } catch (Throwable e) {
            abortEngine();
            throw new EngineException(e);
        }
    }

    public final synchronized Vector query(LoadedModel model, SystemState state) throws EngineException, IOException {
        try {
            this.transfer(model);
            return backend.a(model, state);
        } catch (Throwable e) {
            abortEngine();
            throw new EngineException(e);
        }
    }

    /**
     * On a non-null result the cache is set to this model with d.a_4 as its version, and
     * loadedSource is cleared so the next verify resends its specification. A null result leaves
     * the cache as it was and is returned unchanged.
     */
    public final synchronized LoadedModel loadModel(Document d, Vector errs) throws EngineException, IOException {
        try {
            ensureStarted();
            LoadedModel model = backend.load(d, errs);
            if (model != null)
            {
                loadedSource = null;

                modelVersion = d.a_4;

                model.a_4 = backend.a(model);

                loadedModel = model;
            }
            return model;
        } catch (Throwable e) {
            abortEngine();
            throw new EngineException(e);
        }
    }

    /**
     * Unlike loadModel, this leaves the cached model, version and specification untouched.
     */
    public final synchronized LoadedModel parseModel(Document d, Vector errs) throws EngineException, IOException {
        try {
            ensureStarted();
            LoadedModel model = backend.check(d, errs);
            return model;
        } catch (Throwable e) {
            abortEngine();
            throw new EngineException(e);
        }
    }

    public final synchronized char verify(LoadedModel model, String spec, String query, Verification options) throws EngineException, IOException {
        try {
            this.transfer(model);

            // Two verify calls with the same model and an equal spec send the spec once; a
            // transfer in between clears loadedSource and forces a resend. A null spec throws
            // NullPointerException here, which is aborted and wrapped like any other failure.
            if (!spec.equals(loadedSource))
            {
                backend.a(spec);
                loadedSource = spec;
            }
            return backend.a(model, query, options);
        } catch (Throwable e) {
            this.abortEngine();
            throw new EngineException(e);
        }
    }

    private void transfer(LoadedModel model) throws EngineException, IOException {
        this.ensureStarted();
        // The model is resent when a different LoadedModel instance is passed, or when its a_3.a_4 differs
        // from the recorded version.
        if (loadedModel != model || modelVersion != model.a_3.a_4)
        {
            // The cache is updated only after backend.a(model.a_3) returns non-null, so a rejected
            // model keeps the previous cache; the EngineException thrown below is wrapped again by
            // the calling entry point.
            if (backend.a(model.a_3) == null)
            {
                throw new EngineException("Could not transfer model to engine due to syntax errors.");
            }
            loadedModel = model;
            modelVersion = model.a_3.a_4;
            loadedSource = null;
        }
    }
}
