/*
 * Chooses, for each kind of copy pass, how every category of member moves from a source object to
 * a destination object. A CopyStrategy is one of six fixed singletons that maps the member
 * categories peculiar, identity, full, borrowed and borrowedFinal to a CopyMethod; only identity
 * looks at the CopyContext, and only through isUndo. A CopyMethod is one of nine stateless
 * singletons. Its overloaded clone calls take a source and the current destination and return the
 * value the destination should hold, and its copy calls work on objects in place or pass the
 * destination to the source's setDstCopy. Primitive and Object members go through assign, which
 * returns the first or the second argument depending on a per-method flag. The CopyContext is
 * passed straight through to ArrayUtil and the value objects.
 */
package com.mirafen.util;

public abstract class CopyStrategy {
    /**
     * Only strategy whose isNewInstance is true. Full members, and identity members on undo, are
     * preallocated from the source rather than deep-copied. Peculiar members and non-undo identity
     * members keep their destination, and borrowed members are left alone. borrowedFinal members
     * use sharedOnly, so only copy on ReferenceValue, FormulaValue or CloneableNode is legal for
     * them.
     */
    private static CopyStrategy NEW_INSTANCE_STRATEGY = new CopyStrategy() {
        @Override
        public boolean isNewInstance() {
            return true;
        }
        @Override
        public CopyMethod peculiar() {
            return CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod identity(CopyContext si) {
            // Undo passes rebuild identity members through preallocate; any other pass keeps what
            // the destination already holds.
            return si.isUndo() ? CopyMethod.preallocate : CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod full() {
            return CopyMethod.preallocate;
        }
        @Override
        public CopyMethod borrowed() {
            return CopyMethod.noOp;
        }
        @Override
        public CopyMethod borrowedFinal() {
            return CopyMethod.sharedOnly;
        }
    };

    
    /**
     * Uses the same member-to-method table as the new-instance strategy. The two differ only in
     * that isNewInstance stays false here, like every other flag.
     */
    private static CopyStrategy PRE_COPY_STRATEGY = new CopyStrategy() {
        @Override
        public CopyMethod peculiar() {
            return CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod identity(CopyContext si) {
            return si.isUndo() ? CopyMethod.preallocate : CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod full() {
            return CopyMethod.preallocate;
        }
        @Override
        public CopyMethod borrowed() {
            return CopyMethod.noOp;
        }
        @Override
        public CopyMethod borrowedFinal() {
            return CopyMethod.sharedOnly;
        }        
    };

    
    /**
     * Only strategy whose isSetDstCopy is true. Peculiar, identity and full members keep their
     * destination, although keepDestination still passes BorrowableValue and FormulaValue sources
     * to setDstCopy. Borrowed members use setDstBorrowed, and borrowedFinal members use
     * sharedOnly.
     */
    private static CopyStrategy SET_DST_COPY_STRATEGY = new CopyStrategy() {
        @Override
        public boolean isSetDstCopy() {
            return true;
        }
        @Override
        public CopyMethod peculiar() {
            return CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod identity(CopyContext si) {
            return CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod full() {
            return CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod borrowed() {
            return CopyMethod.setDstBorrowed;
        }
        @Override
        public CopyMethod borrowedFinal() {
            return CopyMethod.sharedOnly;
        }        
    };


    /**
     * Only strategy whose isCopy is true. Full members, and identity members on undo, are
     * deep-copied. Borrowed members go through borrowShallow, which throws for primitives, int
     * arrays, BufferKey and CloneableNode, so borrowed members of those kinds can't be handled in
     * this pass.
     */
    private static CopyStrategy COPY_STRATEGY = new CopyStrategy() {
        @Override
        public boolean isCopy() {
            return true;
        }
        @Override
        public CopyMethod peculiar() {
            return CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod identity(CopyContext si) {
            return si.isUndo() ? CopyMethod.deepCopy : CopyMethod.keepDestination;
        }
        @Override
        public CopyMethod full() {
            return CopyMethod.deepCopy; 
        }
        @Override
        public CopyMethod borrowed() {
            return CopyMethod.borrowShallow;
        }
        @Override
        public CopyMethod borrowedFinal() {
            return CopyMethod.sharedOnly;
        }
    };
    
    /**
     * All four flags stay false. Every category except borrowedFinal uses disposeSource, which
     * disposes what the destination held and returns the source for references and arrays. After
     * such a pass, destination members share the source's objects. borrowedFinal members are left
     * untouched.
     */
    private static CopyStrategy BORROWED_STRATEGY = new CopyStrategy() {
        @Override
        public CopyMethod peculiar() {
            return CopyMethod.disposeSource;
        }
        @Override
        public CopyMethod identity(CopyContext si) {
            return CopyMethod.disposeSource;
        }
        @Override
        public CopyMethod full() {
            return CopyMethod.disposeSource; 
        }
        @Override
        public CopyMethod borrowed() {
            return CopyMethod.disposeSource;
        }
        @Override
        public CopyMethod borrowedFinal() {
            return CopyMethod.noOp;
        }
    };

    /**
     * Only strategy whose isDispose is true. Identity and full members go through
     * disposeDestination, which disposes the destination but still returns it. Peculiar members
     * and both borrowed categories use noOp, so nothing borrowed is disposed by this pass.
     */
    private static CopyStrategy DISPOSE_STRATEGY = new CopyStrategy() {
        @Override
        public boolean isDispose() {
            return true;
        }
        @Override
        public CopyMethod peculiar() {
            return CopyMethod.noOp;
        }
        @Override
        public CopyMethod identity(CopyContext si) {
            return CopyMethod.disposeDestination;
        }
        @Override
        public CopyMethod full() {
            return CopyMethod.disposeDestination;
        }
        @Override
        public CopyMethod borrowed() {
            return CopyMethod.noOp;
        }
        @Override
        public CopyMethod borrowedFinal() {
            return CopyMethod.noOp;
        }
    };
    

    /**
     * Private, so the six anonymous subclasses above, which may call it because they are nested in
     * this class, are the only instances.
     */
    private CopyStrategy() {
    }
    
    /**
     * Each of the four is* queries defaults to false and is overridden to true by exactly one
     * strategy. The pre-copy and borrowed strategies answer false to all four.
     */
    public boolean isNewInstance() {
        return false;
    }
    
    public boolean isSetDstCopy() {
        return false;
    }
    
    public boolean isCopy() {
        return false;
    }

    public boolean isDispose() {
        return false;
    }
    
    /**
     * Each abstract query names the CopyMethod for one category of member. It returns one of the
     * shared CopyMethod singletons, never a new object.
     */
    public abstract CopyMethod peculiar();
    
    /**
     * Returns sharedOnly in the four copying strategies and noOp in the borrowed and dispose ones.
     * Because sharedOnly throws on every clone overload, a borrowedFinal member can only be passed
     * through copy.
     */
    public abstract CopyMethod borrowedFinal();

    public abstract CopyMethod identity(CopyContext si);
    
    public abstract CopyMethod full();
    
    public abstract CopyMethod borrowed();
    
    /**
     * Each getter returns the same shared instance on every call.
     */
    public static CopyStrategy getNewInstanceMethodStrategy() {
        return NEW_INSTANCE_STRATEGY;
    }

    public static CopyStrategy getPreCopyMethodStrategy() {
        return PRE_COPY_STRATEGY;
    }

    public static CopyStrategy getSetDstCopyMethodStrategy() {
        return SET_DST_COPY_STRATEGY;
    }

    public static CopyStrategy getCopyMethodStrategy() {
        return COPY_STRATEGY;
    }

    public static CopyStrategy getDisposeMethodStrategy() {
        return DISPOSE_STRATEGY;
    }

    /**
     * One transfer rule for a source/destination pair. Clone overloads return what the destination
     * member should hold afterwards: the old destination, the source, or a new object. Because
     * some return a new object or the source, the result has to be stored back or it is lost. Copy
     * overloads return nothing and act on existing objects. The only field is keepFirst, so the
     * static singletons can be shared.
     */
    public abstract static class CopyMethod {
        /**
         * Makes new instances through newInstance or deepNewInstance, or calls preallocateForCopy,
         * instead of copying contents. BufferKey, and BufferKey and CloneableNode arrays, keep the
         * destination. keepFirst is false, so assign and int[] clone also return the destination.
         */
        static final CopyMethod preallocate = new CopyMethod(false) {
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext si) {
                return dst;
            }
            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                // The old destination is disposed first because the returned new instance, built
                // from src, replaces it.
                ArrayUtil.dispose(dst, si);
                return ArrayUtil.newInstance(src, si);
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                // ReferenceValue members can't be cloned under this method. The inherited
                // copy(ReferenceValue) is the way to handle them: it passes dst to the source's
                // setDstCopy.
                throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
                return (FormulaValue) ArrayUtil.newInstance(src, si);
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                throw new UnsupportedOperationException("Need to implement this.");
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                throw new UnsupportedOperationException("Need to implement this.");
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                // There are four cases. A null dst with a source gets src.deepNewInstance, and two
                // nulls give null. A null source clears an existing dst; otherwise
                // dst.preallocateForCopy(src) runs. The existing dst object is returned whenever
                // there was one.
                if (dst == null) {
                    dst = (src != null) ? (Copyable)src.deepNewInstance(si) : null;
                } else {
                    if (src == null) {
                        dst.clear();
                    } else {
                        dst.preallocateForCopy(src, si);
                    }
                }
                return dst;
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                // Handled as a Copyable. The cast back requires deepNewInstance to return a
                // BorrowableValue when dst is null and src is one.
                return (BorrowableValue) clone((Copyable)src, (Copyable)dst, si);
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
                if (src != null) {
                    dst.preallocateForCopy(src, si);
                } else if (dst != null) {
                    dst.clear();
                }
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                copy((Copyable)src, (Copyable)dst, si);
            }
        };
                
        /**
         * Leaves every destination reference as it is; keepFirst is false, so assign also returns
         * the destination. Its only work is passing BorrowableValue and FormulaValue sources to
         * setDstCopy, and ReferenceValue sources as well through the inherited copy overload.
         * ReferenceValue clone and both reference-array clones throw.
         */
        static final CopyMethod keepDestination = new CopyMethod(false) {
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext si) {
                return dst;
            }
            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                return dst;
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                // Uses ArrayUtil's setDstCopy helper, while the BorrowableValue overload below
                // calls src.setDstCopy directly after its own null check.
                ArrayUtil.setDstCopy(src, dst, si);
                return dst;
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                throw new UnsupportedOperationException("Need to implement this.");
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                throw new UnsupportedOperationException("Need to implement this.");
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                // Copyable members are returned unchanged, and no setDstCopy call is made for
                // them, unlike BorrowableValue.
                return dst;
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                if (src != null) {
                    // Only the source is told about dst; dst itself is returned untouched.
                    src.setDstCopy(dst, si);
                }
                return dst;
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                if (src != null) {
                    src.setDstCopy(dst, si);
                }
            }

        };
        
        /**
         * keepFirst is true, so assign returns the source value and int[] clone returns
         * ArrayUtil.clone(src). Reference members get independent copies. BufferKey and
         * FormulaValue replace the destination with a clone, arrays go through
         * ArrayUtil.cloneAndDispose, and Copyable values are cloned or copied into the existing
         * destination. ReferenceValue clone throws.
         */
        static final CopyMethod deepCopy = new CopyMethod(true) {
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext i) {
                // Disposes the old destination before the clone of src replaces it in the caller's
                // member.
                ArrayUtil.dispose(dst, i);
                return ArrayUtil.clone(src, i);
            }
            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                // Unlike the other deep cases, a null dst is not created from src: null in gives
                // null out. Only an existing destination is filled, through dst.copy.
                if (dst != null) {
                    dst.copy(src, si);
                }
                return dst;
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                throw new UnsupportedOperationException("SharedConst only allowed for borrowed members");
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                return ArrayUtil.makeCloneAndDispose(src, dst, si);
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                return (BufferKey[]) ArrayUtil.cloneAndDispose(srcs, dsts, si);
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                return (CloneableNode[]) ArrayUtil.cloneAndDispose(srcs, dsts, si);
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                throw new UnsupportedOperationException("Need to implement this.");
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                throw new UnsupportedOperationException("Need to implement this.");
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                // Example: clone(a, null) returns a.clone(si), a new object. clone(null, b) clears
                // b and returns b. clone(a, b) copies a into b and returns b.
                if (dst == null) {
                    dst = (src != null) ? (Copyable)src.clone(si) : null;
                } else {
                    if (src == null) {
                        dst.clear();
                    } else {
                        dst.copy(src, si);
                    }
                }
                return dst;
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                return (BorrowableValue) clone((Copyable)src, (Copyable)dst, si);
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
                if (src != null) {
                    dst.copy(src, si);
                } else if (dst != null) {
                    dst.clear();
                }
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                copy((Copyable)src, (Copyable)dst, si);
            }
            // super.copy is the base no-op for CloneableNode, so only the dst.copy or clear below
            // does any work. dst must be non-null whenever src is.
            @Override
            public void copy(CloneableNode src, CloneableNode dst, CopyContext si) {
                super.copy(src, dst, si);
                if (src != null) {
                    dst.copy(src, si);
                } else if (dst != null) {
                    dst.clear();
                }
            }
            @Override
            public void copy(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                // Keeps the base behaviour: the source only receives dst through setDstCopy, and
                // no contents are copied.
                super.copy(src, dst, si);
            }
            @Override
            public void copy(FormulaValue src, FormulaValue dst, CopyContext si) {
                // setDstCopy runs on the source first, then the contents are copied into dst, or
                // dst is cleared. A FormulaValue destination therefore ends up both passed to the
                // source and filled from it.
                super.copy(src, dst, si);
                if (src != null) {
                    dst.copy(src, si);
                } else if (dst != null) {
                    dst.clear();
                }
            }
        };
        
        /**
         * Shares rather than duplicates. ReferenceValue and FormulaValue results come from
         * ArrayUtil.getDstCopy on the source, their arrays from ArrayUtil.shallowClone, and
         * Copyable values are shallow-cloned or shallow-copied. Everything else throws, including
         * assign on every type and int[] clone, so members of those kinds can't use this method.
         */
        static final CopyMethod borrowShallow = new CopyMethod(false) {
            @Override
            public Object assign(Object first, Object second, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public boolean assign(boolean first, boolean second, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public short assign(short first, short second, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public int assign(int first, int second, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public double assign(double first, double second, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public int[] clone(int[] src, int[] dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext i) {
                throw new UnsupportedOperationException();
            }
            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                // The passed dst is ignored; the result is looked up from the source through
                // ArrayUtil.getDstCopy.
                return ArrayUtil.getDstCopy(src, si);
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                return (FormulaValue) ArrayUtil.getDstCopy(src, si);
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                // Builds the result from the source array only; the existing destination array is
                // not reused.
                return ArrayUtil.shallowClone(srcs, si);
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                return (FormulaValue[]) ArrayUtil.shallowClone(srcs, si);
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                if (dst == null) {
                    dst = (src != null) ? (Copyable)src.shallowClone(si) : null;
                } else {
                    if (src == null) {
                        dst.clear();
                    } else {
                        // An existing destination is filled in place with shallowCopy, so it keeps
                        // its identity; shallowClone is used only when dst is null.
                        dst.shallowCopy(src, si);
                    }
                }
                return dst;
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                return (BorrowableValue) clone((Copyable)src, (Copyable)dst, si);
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
                if (src != null) {
                    dst.shallowCopy(src, si);
                } else if (dst != null) {
                    dst.clear();
                }
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                copy((Copyable)src, (Copyable)dst, si);
            }
            @Override
            public void copy(CloneableNode src, CloneableNode dst, CopyContext si) {
                // In-place copies of CloneableNode, ReferenceValue and FormulaValue are rejected.
                // Only Copyable and BorrowableValue can be copied in place under this method.
                throw new UnsupportedOperationException();
            }
            @Override
            public void copy(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public void copy(FormulaValue src, FormulaValue dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }            
        };
        
        /**
         * keepFirst is true, so assign returns the source value, and int[] clone is overridden to
         * return the source array itself. For every reference kind it disposes the destination and
         * returns the source, so the destination member ends up holding the source object.
         * Copyable is the exception when a destination already exists.
         */
        static final CopyMethod disposeSource = new CopyMethod(true) {
            @Override
            public int[] clone(int[] src, int[] dst, CopyContext si) {
                // Returns src itself, not ArrayUtil.clone(src) as the base class would with
                // keepFirst set, so both members share one array.
                return src;
            }
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext i) {
                ArrayUtil.dispose(dst, i);
                return src;
            }
            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
                return src;
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
                return src;
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
                return src;
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                ArrayUtil.dispose(dsts, si);
                return srcs;
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                ArrayUtil.dispose(dsts, si);
                return srcs;
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                ArrayUtil.dispose(dsts, si);
                return srcs;
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                ArrayUtil.dispose(dsts, si);
                return srcs;
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                // A null dst simply takes the source object. An existing dst is not disposed but
                // cleared or filled with directCopy, so the object it holds keeps its identity.
                if (dst == null) {
                    dst = src;
                } else {
                    if (src == null) {
                        dst.clear();
                    } else {
                        dst.directCopy(src, si);
                    }
                }
                return dst;
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                return (BorrowableValue)clone((Copyable)src, (Copyable)dst, si);
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
                if (src != null) {
                    dst.directCopy(src, si);
                } else if (dst != null) {
                    dst.clear();
                }
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                copy((Copyable)src, (Copyable)dst, si);
            }
            @Override
            public void copy(CloneableNode src, CloneableNode dst, CopyContext si) {
            }
            @Override
            public void copy(ReferenceValue src, ReferenceValue dst, CopyContext si) {
            }
            @Override
            public void copy(FormulaValue src, FormulaValue dst, CopyContext si) {
            }      
        };
        
        /**
         * Keeps every destination and copies nothing. BorrowableValue is the only kind with an
         * effect: src and dst are passed to ArrayUtil.setDstCopy. The ReferenceValue and
         * FormulaValue copy overloads are empty, so unlike keepDestination they make no setDstCopy
         * call.
         */
        static final CopyMethod setDstBorrowed = new CopyMethod(false) {
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext si) {
                return dst;
            }
            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                return dst;
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                return dst;
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                return dst;
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                return dst;
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                // Both the clone and copy paths for BorrowableValue use the same helper, so the
                // result does not depend on which one the caller uses.
                ArrayUtil.setDstCopy(src, dst, si);
                return dst;
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                ArrayUtil.setDstCopy(src, dst, si);
            }
            @Override
            public void copy(CloneableNode src, CloneableNode dst, CopyContext si) {
            }
            @Override
            public void copy(ReferenceValue src, ReferenceValue dst, CopyContext si) {
            }
            @Override
            public void copy(FormulaValue src, FormulaValue dst, CopyContext si) {
            }
        };
        
        /**
         * Returns the destination from every clone and does nothing on every copy. This includes
         * the ReferenceValue and FormulaValue overloads that would otherwise call setDstCopy.
         * assign and int[] clone return the destination because keepFirst is false.
         */
        static final CopyMethod noOp = new CopyMethod(false) {
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext si) {
                return dst;
            }
            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                return dst;
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                return dst;
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                return dst;
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                return dst;
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                return dst;
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
            }
            @Override
            public void copy(CloneableNode src, CloneableNode dst, CopyContext si) {
            }
            @Override
            public void copy(ReferenceValue src, ReferenceValue dst, CopyContext si) {
            }
            @Override
            public void copy(FormulaValue src, FormulaValue dst, CopyContext si) {
            }     
        };
        
        /**
         * Every clone overload, and the Copyable and BorrowableValue copies, throw, so members
         * under this method can only be passed through the remaining copy overloads. CloneableNode
         * copy does nothing. assign and int[] clone are inherited and return the destination.
         */
        static final CopyMethod sharedOnly = new CopyMethod(false) {
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext i) {
                throw new UnsupportedOperationException();
            }

            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                throw new UnsupportedOperationException();
            }
            @Override
            public void copy(CloneableNode src, CloneableNode dst, CopyContext si) {
            } 
            @Override
            public void copy(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                // The first destination set for a source wins. Example: copy(r, d1) followed by
                // copy(r, d2) with the same context leaves r with d1, because hasDstCopy is then
                // true. A null source is skipped.
                if (src != null && !src.hasDstCopy(si)) {
                    src.setDstCopy(dst, si);
                }
            }
            @Override
            public void copy(FormulaValue src, FormulaValue dst, CopyContext si) {
                // FormulaValue follows the same first-wins rule by going through the
                // ReferenceValue overload.
                copy((ReferenceValue)src, (ReferenceValue)dst, si);
            }
    
           
        };
        
        /**
         * Disposes the destination but still returns it, so the member keeps referring to the
         * disposed object; no source is read here. ReferenceValue members and arrays are exempt:
         * their clone returns dst untouched and their copy does nothing, which also suppresses the
         * base setDstCopy call.
         */
        static final CopyMethod disposeDestination = new CopyMethod(false) {
            @Override
            public BufferKey clone(BufferKey src, BufferKey dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
                return dst;
            }
            @Override
            public CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
                return dst;
            }
            @Override
            public ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si) {
                return dst;
            }
            @Override
            public FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
                return dst;
            }
            @Override
            public BufferKey[] clone(BufferKey[] srcs, BufferKey[] dsts, CopyContext si) {
                ArrayUtil.dispose(dsts, si);
                return dsts;
            }
            @Override
            public CloneableNode[] clone(CloneableNode[] srcs, CloneableNode[] dsts, CopyContext si) {
                ArrayUtil.dispose(dsts, si);
                return dsts;
            }
            @Override
            public ReferenceValue[] clone(ReferenceValue[] srcs, ReferenceValue[] dsts, CopyContext si) {
                return dsts;
            }
            @Override
            public FormulaValue[] clone(FormulaValue[] srcs, FormulaValue[] dsts, CopyContext si) {
                ArrayUtil.dispose(dsts, si);
                return dsts;
            }
            @Override
            public Copyable clone(Copyable src, Copyable dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
                return dst;
            }
            @Override
            public BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                // BorrowableValue gets the same dispose as Copyable. The source is not passed to
                // setDstCopy, unlike under keepDestination.
                ArrayUtil.dispose(dst, si);
                return dst;
            }
            @Override
            public void copy(Copyable src, Copyable dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
            }
            @Override
            public void copy(BorrowableValue src, BorrowableValue dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
            }
            @Override
            public void copy(CloneableNode src, CloneableNode dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
            }
            @Override
            public void copy(ReferenceValue src, ReferenceValue dst, CopyContext si) {
            }
            @Override
            public void copy(FormulaValue src, FormulaValue dst, CopyContext si) {
                ArrayUtil.dispose(dst, si);
            }
    
           
        };
        
        
        // when set, assign and int[] clone take the source value instead of the destination
        private final boolean keepFirst;
        /**
         * true is passed only by deepCopy and disposeSource. Every other method keeps the
         * destination in the base assign and int[] clone, or overrides them.
         */
        private CopyMethod(boolean keepFirst) {
            this.keepFirst = keepFirst;
        }
        
        /**
         * Example: with deepCopy, assign(5, 7, si) returns 5; with noOp or keepDestination it
         * returns 7. The caller must store the returned value for it to take effect.
         */
        public Object assign(Object first, Object second, CopyContext si) {
            return keepFirst ? first : second; 
        }

        public boolean assign(boolean first, boolean second, CopyContext si) {
            return keepFirst ? first : second; 
        }
        public short assign(short first, short second, CopyContext si) {
            return keepFirst ? first : second; 
        }

        public int assign(int first, int second, CopyContext si) {
            return keepFirst ? first : second; 
        }

        public double assign(double first, double second, CopyContext si) {
            return keepFirst ? first : second; 
        }


        
        public int[] clone(int[] src, int[]dst, CopyContext si) {
            // With keepFirst the source array is cloned through ArrayUtil.clone(src), so the
            // destination does not share the source's array. Without it, the existing destination
            // array is returned unchanged.
            return keepFirst ? ArrayUtil.clone(src) : dst;
        }
        
        /**
         * Every instance supplies all eight reference clone overloads. Java picks the overload
         * from the static types at the call site, so a value held in a variable of a wider
         * declared type goes to that type's overload.
         */
        public abstract BufferKey clone(BufferKey src, BufferKey dst, CopyContext i);
        
        public abstract CloneableNode clone(CloneableNode src, CloneableNode dst, CopyContext si);        
        public abstract ReferenceValue clone(ReferenceValue src, ReferenceValue dst, CopyContext si);        
        public abstract FormulaValue clone(FormulaValue src, FormulaValue dst, CopyContext si);        
        public abstract BufferKey[] clone(BufferKey[] srcs,BufferKey[]dsts, CopyContext si);
        public abstract CloneableNode[] clone(CloneableNode[] srcs,CloneableNode[]dsts, CopyContext si);
        public abstract ReferenceValue[] clone(ReferenceValue[] srcs,ReferenceValue[]dsts, CopyContext si);
        public abstract FormulaValue[] clone(FormulaValue[] srcs,FormulaValue[]dsts, CopyContext si);
        public abstract Copyable clone(Copyable src, Copyable dst, CopyContext si);
        public abstract BorrowableValue clone(BorrowableValue src, BorrowableValue dst, CopyContext si);
        public abstract void copy(BorrowableValue src, BorrowableValue dst, CopyContext si);
        public abstract void copy(Copyable src, Copyable dst, CopyContext si);
        /**
         * Non-abstract defaults: CloneableNode copy does nothing, and ReferenceValue and
         * FormulaValue copies pass dst to the source's setDstCopy. preallocate and keepDestination
         * use these unchanged; the other seven methods override them.
         */
        public void copy(CloneableNode src, CloneableNode dst, CopyContext si) {
        }        
        public void copy(ReferenceValue src, ReferenceValue dst, CopyContext si) {
            if (src != null) {
                src.setDstCopy(dst, si);
            }
        }        
        public void copy(FormulaValue src, FormulaValue dst, CopyContext si) {
            if (src != null) {
                src.setDstCopy(dst, si);
            }
        }        
    }

}
