package com.gartalio.employeetrackingsystem.helper;

import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.concurrent.Task;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class FXUtils {
    /**
     * One scheduler thread at a time. shutdown() stops it, and the next dashboard refresh starts a
     * new one.
     */
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Executes a background task and shows a loading popup until the task finishes.
     *
     * @param backgroundTask The task to run in the background.
     * @param onSuccess Optional callback to run on the main JavaFX thread after completion.
     * @param <T> The type of the result returned by the task.
     */
    public static <T> void runWithLoading(Supplier<T> backgroundTask, Consumer<T> onSuccess) {
        // The loading stage is built and shown on the calling thread, so this must be called on
        // the FX thread.
        Stage loadingStage = createLoadingStage();

        Task<T> task = new Task<>() {
            @Override
            protected T call() {
                // Runs on the new worker thread. An exception thrown here goes to failed() rather
                // than to the caller.
                return backgroundTask.get();
            }

            @Override
            protected void succeeded() {
                loadingStage.close();
                if (onSuccess != null) onSuccess.accept(getValue());
            }

            @Override
            protected void failed() {
                loadingStage.close();
                System.err.println("❌ Background task failed: " + getException().getMessage());
                getException().printStackTrace();
                // A null result, which every caller takes as a failure.
                if (onSuccess != null) onSuccess.accept(null);
            }
        };
        loadingStage.show();

        // The worker thread is non-daemon and keeps the JVM alive until the task ends.
        new Thread(task).start();
    }

    //Refreshes dashboard data every 2 minutes
    public static <T> void dashboardRefreshData(Supplier<T> backgroundTask, Consumer<T> onSuccess) {
        System.out.println("Setting up scheduled task...");
        if (scheduler.isShutdown()) scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run starts at once, then every 2 minutes. Each run starts its own daemon
        // thread, so the scheduler thread is freed right away and a slow run can overlap the next
        // one.
        scheduler.scheduleAtFixedRate(() -> {
            System.out.println("Executing background task at " + Instant.now());
            Task<T> task = new Task<>() {
                @Override
                protected T call() {
                    return backgroundTask.get();
                }
            };
            // Both handlers run on the FX thread. A null callback skips the success step.
            task.setOnSucceeded(event -> {
                if (onSuccess != null) {
                    onSuccess.accept(task.getValue());
                }
            });
            task.setOnFailed(event -> {
                System.err.println("❌ Background task failed: " + task.getException().getMessage());
                task.getException().printStackTrace();
            });
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();
        }, 0, 2, TimeUnit.MINUTES);
    }

    /**
     * Waits up to 1 second for a running task, then forces a stop. An interrupt while waiting also
     * forces a stop.
     */
    public static void shutdown() {
        scheduler.shutdown();
        try {
            if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduler.shutdownNow();
        }
    }

    /** Creates a styled loading popup window */
    private static Stage createLoadingStage() {
        ProgressIndicator indicator = new ProgressIndicator();
        indicator.setPrefSize(70, 70);

        Label label = new Label("Please wait...");
        label.setStyle("-fx-text-fill: #444; -fx-font-size: 16px; -fx-font-weight: bold;");

        VBox box = new VBox(15, indicator, label);
        box.setStyle("""
            -fx-padding: 30;
            -fx-alignment: center;
            -fx-background-color: linear-gradient(to bottom right, #ffffff, #dfe6e9);
            -fx-border-radius: 12;
            -fx-background-radius: 12;
            -fx-effect: dropshadow(gaussian, rgba(0, 0, 0, 0.3), 15, 0.3, 0, 5);
        """);

        Scene scene = new Scene(box);
        Stage stage = new Stage();
        // Undecorated, so there is no close button. Only the end of the task closes it.
        stage.initStyle(StageStyle.UNDECORATED);
        // Application-modal, so the app's other windows take no input while it is shown.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setAlwaysOnTop(true);
        stage.setScene(scene);
        stage.setResizable(false);
        stage.setOpacity(0.97);
        stage.centerOnScreen();
        stage.toFront();
        stage.requestFocus();

        return stage;
    }
}
