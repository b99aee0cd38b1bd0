package com.gartalio.employeetrackingsystem.helper;

import com.gartalio.employeetrackingsystem.Main;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.util.Duration;

public class WebViewHelper {
    /**
     * Titles opened so far in this process. It is never cleared, so the blank first load and the
     * indicator happen once per title, even for different content.
     */
    private static final Set<String> alreadyOpened = new HashSet<>();

    /**
     * Opens a WebView window; the first time a title is opened, a blank page is loaded
     * before the actual content and a loading indicator is shown.
     *
     * @param content       HTML content or URL to load
     * @param title         Window title
     * @param width         Window width
     * @param height        Window height
     * @param isHtmlContent true if content is HTML else assume it's a URL
     */
    public static void openWebViewWindow(String content, String title, int width, int height, boolean isHtmlContent) {
        WebView webView = new WebView();
        WebEngine engine = webView.getEngine();

        ProgressIndicator loadingIndicator = new ProgressIndicator();
        loadingIndicator.setMaxSize(60, 60);
        loadingIndicator.setVisible(false);

        StackPane stackPane = new StackPane(webView);
        Scene scene = new Scene(stackPane, width, height);

        Stage stage = new Stage();
        stage.setTitle(title);
        // requireNonNull makes a missing icon resource throw NullPointerException here instead of
        // passing null to Image.
        stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/icon/favicon-itr-logo.png"))));
        stage.setScene(scene);
        stage.setAlwaysOnTop(true);

        // Track if this is the first time for this title
        boolean firstTimeLoading = alreadyOpened.add(title);

        // Only a first opening gets the indicator; windows opened later with the same title have
        // none.
        if (firstTimeLoading) {
            stackPane.getChildren().add(loadingIndicator);
            StackPane.setAlignment(loadingIndicator, Pos.CENTER);
        }

        // One-element arrays let the listener lambda change these flags, since captured locals
        // must be effectively final.
        boolean[] isLoading = {false};
        boolean[] dummyFlushCompleted = {false};

        // The listener is attached before any load starts, so the blank page's state changes are
        // seen.
        engine.getLoadWorker().stateProperty().addListener((obs, oldState, newState) -> {
            System.out.println("State changed: " + newState);

            // Mid-flush check: skip tracking during dummy load
            if (!firstTimeLoading || dummyFlushCompleted[0]) {
                // Later openings also land here, but every case checks firstTimeLoading, so
                // nothing happens for them.
                switch (newState) {
                    case SCHEDULED:
                    case RUNNING:
                        // This guard stops SCHEDULED followed by RUNNING from turning the
                        // indicator on twice.
                        if (firstTimeLoading && !isLoading[0]) {
                            isLoading[0] = true;
                            loadingIndicator.setVisible(true);
                        }
                        break;

                    case SUCCEEDED:
                    case FAILED:
                    case CANCELLED:
                        if (firstTimeLoading) {
                            isLoading[0] = false;
                            // Fades out on success, failure or cancel alike, so the indicator is
                            // not left spinning.
                            FadeTransition fade = new FadeTransition(Duration.millis(300), loadingIndicator);
                            fade.setFromValue(1.0);
                            fade.setToValue(0.0);
                            fade.setOnFinished(event -> loadingIndicator.setVisible(false));
                            fade.play();
                        }
                        break;
                }
            } else if (newState == Worker.State.SUCCEEDED) {
                // Dummy flush done, now load actual content
                dummyFlushCompleted[0] = true;
                // The real load is posted to run after this listener returns, instead of starting
                // inside the blank page's state change.
                Platform.runLater(() -> {
                    if (isHtmlContent) {
                        engine.loadContent(content);
                    } else {
                        engine.load(content);
                    }
                });
            }
        });

        // If first time, trigger dummy blank load
        if (firstTimeLoading) {
            // When this blank page reaches SUCCEEDED, the listener loads the real content.
            engine.loadContent("<html><body></body></html>");
        } else {
            if (isHtmlContent) {
                engine.loadContent(content);
            } else {
                engine.load(content);
            }
        }

        stage.show();
    }

    // Overloaded method with default window size
    public static void openWebViewWindow(String content, String title, boolean isHtmlContent) {
        openWebViewWindow(content, title, 600, 400, isHtmlContent);
    }
}
