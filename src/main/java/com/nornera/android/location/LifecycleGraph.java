/*
 * Tracks start, stop and destroy for LocationLifecycle components arranged as parent and
 * dependents. Each component gets one node, created lazily the first time any method names it.
 * start runs a node. stop and notifyFailure call stop() down the running part of the subtree
 * without changing any flags. suspend and notifyStopped mark a node suspended and destroy it once
 * its whole dependent subtree can stop, then retry the parent upward. Every public method
 * synchronizes on the graph, so the recursive walks never interleave.
 */
package com.nornera.android.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks lifecycle dependencies between components: a component is destroyed once it is
 * suspended and all of its dependents can be stopped.
 */
public class LifecycleGraph
{
	/**
	 * Keyed by the component itself, so lookup depends on the component's equals and hashCode.
	 */
	private HashMap<LocationLifecycle, LifecycleNode> nodes;

	public LifecycleGraph()
	{
		nodes = new HashMap<>();
	}

	/**
	 * Linking the same pair twice adds the child to the dependents list twice. Linking a child to
	 * a second parent replaces its parent, but the child stays in the first parent's list.
	 */
	public synchronized void link(LocationLifecycle parent, LocationLifecycle child)
	{
		LifecycleNode parentNode = getNode(parent);
		LifecycleNode childNode = getNode(child);

		parentNode.addDependent(childNode);
		childNode.setParent(parentNode);
	}

	public synchronized void start(LocationLifecycle component)
	{
		getNode(component).start();
	}

	public synchronized boolean isRunning(LocationLifecycle component)
	{
		return getNode(component).isRunning();
	}

	public synchronized void stop(LocationLifecycle component)
	{
		getNode(component).stopTree();
	}

	public synchronized void suspend(LocationLifecycle component)
	{
		getNode(component).suspend();
	}

	/**
	 * A component whose stop has finished is suspended, so it is destroyed once its dependents can
	 * stop, and its parent after it.
	 */
	public synchronized void notifyStopped(LocationLifecycle component)
	{
		getNode(component).suspend();
	}

	/**
	 * A component that failed is stopped with its dependents.
	 */
	public synchronized void notifyFailure(LocationLifecycle component)
	{
		getNode(component).stopTree();
	}

	/**
	 * Even a query such as isRunning registers an unknown component as a new, unlinked node.
	 */
	private LifecycleNode getNode(LocationLifecycle component)
	{
		LifecycleNode node;

		if (nodes.containsKey(component))
		{
			node = nodes.get(component);
		}
		else
		{
			node = new LifecycleNode(component);
			nodes.put(component, node);
		}

		return node;
	}

	class LifecycleNode
	{
		private LocationLifecycle component;
		private List<LifecycleNode> dependents;
		private LifecycleNode parent;
		private boolean suspended;
		private boolean running;

		public LifecycleNode(LocationLifecycle component)
		{
			this.component = component;
			dependents = new ArrayList<>();
			parent = null;
			running = false;
			// New nodes count as suspended, so a dependent that was never started does not block
			// its parent's destruction.
			suspended = true;
		}

		public void addDependent(LifecycleNode dependent)
		{
			dependents.add(dependent);
		}

		public void setParent(LifecycleNode parent)
		{
			this.parent = parent;
		}

		public boolean hasParent()
		{
			return (parent != null);
		}

		public LifecycleNode getParent()
		{
			return parent;
		}

		/**
		 * Only running nodes call stop(), and neither flag changes. The node stays running until
		 * it is destroyed, and a second stopTree calls stop() again.
		 */
		public void stopTree()
		{
			if (running)
			{
				component.stop();

				for (LifecycleNode dependent : dependents)
				{
					dependent.stopTree();
				}
			}
		}

		public void suspend()
		{
			if (!suspended)
			{
				suspended = true;
				// Example: parent P has dependents A and B. Suspending A destroys A when A has no
				// blocking dependents, and then asks P. P is destroyed only if P is suspended and
				// B can stop too.
				if (canStop())
				{
					stopNode();
				}
			}
		}

		public void start()
		{
			if (!running)
			{
				running = true;
				suspended = false;
				component.start();
			}
		}

		public boolean isRunning()
		{
			return running;
		}

		/**
		 * Destruction propagates upward, so a parent waiting only on this node is destroyed next.
		 */
		private void stopNode()
		{
			running = false;
			component.destroy();

			if (hasParent())
			{
				getParent().tryStopNode();
			}
		}

		private void tryStopNode()
		{
			if (canStop())
			{
				stopNode();
			}
		}

		private boolean canStop()
		{
			return suspended && allDependentsStopped();
		}

		/**
		 * canStop is evaluated recursively for each dependent, so the entire subtree below must be
		 * suspended, not just the direct children.
		 */
		private boolean allDependentsStopped()
		{
			boolean allDependentsStopped = true;

			for (LifecycleNode dependent : dependents)
			{
				if (!dependent.canStop())
				{
					allDependentsStopped = false;
				}
			}

			return allDependentsStopped;
		}
	}
}
