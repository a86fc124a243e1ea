package nz.org.telbero.engine.data.relation;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import nz.org.telbero.engine.TelberoException;
import nz.org.telbero.problem.Problems;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create a thread that can be used to execute tasks with the guarantee that they will be run with
 * the same thread no matter which thread they were submitted from.  This can be used to get around
 * locks in code where you can't guarantee that the code will be run from a particular thread, usually
 * because you have multiple threads that call the same library method.
 */

public class LockDefeater {
  private static final Logger log = LoggerFactory.getLogger(LockDefeater.class);
        

  /**
   * Hands one callable from a caller to the worker thread. done, result and error are guarded by
   * the task's own monitor.
   */
  private static class Task<T> {
    private final String name; 
    private final Callable<T> callable;
    
    private boolean done = false;
    private T result = null;
    
    public Exception error;
    
    public void join() throws InterruptedException {
      synchronized (this) {
        while (!done) {
          // Checked inside the loop because a failed task never sets done. Without this check, a
          // caller would wait forever on a task that threw.
          if (error != null) {
            throw new TelberoException(Problems.caught(error));
          }
          
          // Releases the monitor until run() notifies. done and error are set under the same lock,
          // so a notify that fires before join starts waiting is not lost.
          this.wait();
        }
      }
    }
    
    public void run() {
      T t;
      try {
        t = callable.call();
      }
      catch (Exception e) {
        synchronized (this) {
          error = e;
          this.notify();
        }
        return;
      }     
      
      synchronized (this) {
        done = true;
        result = t;
        this.notify();
      }
    }
    
    public Task(String name, Callable<T> callable) {
      this.name = name;
      this.callable = callable;
    }
  }
  
  
  private final LinkedList<Task<?>> queue = new LinkedList<>();  
  private boolean stopped;

  /**
   * Worker loop: takes tasks in FIFO order and runs each outside the queue lock, so callers can
   * keep enqueuing while a task runs.
   */
  private final Thread thread = new Thread(null, () -> {
    while (true) {
      Task<?> task = null;
      
      synchronized (queue) {        
        if (queue.isEmpty()) {
          try {
            queue.wait();
          }
          catch (InterruptedException e) {
            // An interrupt ends the loop only after stop() has set stopped. Any other interrupt is
            // logged and the loop carries on.
            if (stopped) {
              log.info("Received stop, returning");
              return;
            }
            else {
              log.error("Unexpected interrupt - {}", e);
            }
          }
        }
        else {
          task = queue.removeFirst();  
        }
      }
      
      if (task != null) {
        task.run();
      }
    }
  });
  
  
  public LockDefeater(String name) { 
    // Daemon, so an idle worker does not keep the JVM alive.
    thread.setDaemon(true);
    thread.setName(name);
  }
  
  public <T> T call(String taskName, Callable<T> callable) {
    // The thread is started lazily on the first call.
    synchronized (queue) {
      if (!thread.isAlive()) {
        thread.start(); 
        log.info("Started lock defeat thread {}", thread);
      }
    }
    
    Task<T> task = new Task<>(taskName, callable);
    
    synchronized (queue) {
      queue.add(task);
      queue.notify();
    }
    
    try {
      log.info("Waiting for task {} to complete", taskName);
      // Blocks the calling thread until the worker has run this task. A failure surfaces as
      // TelberoException.
      task.join();
      log.info("... task {} is complete", taskName);
      return task.result;
    }
    catch (InterruptedException e) {
      throw new RuntimeException("Unexpected interrupt waiting for task to finish", e);
    }
  }
  
  public void stop() {
    if (!thread.isAlive()) return;
    
    log.info("Interrupting thread {}...", thread);
    stopped = true;
    // The worker only sees the interrupt while waiting on the queue, so stop waits for any running
    // task to finish.
    thread.interrupt();          
   
    try {
      log.info("Waiting for thread {} to stop...", thread);
      thread.join();
      log.info("...Done");
    }
    catch (InterruptedException e) {
      throw new RuntimeException("unexpected interrupt", e);
    }
  }

}
