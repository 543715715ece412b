# Stand-in serial device: a pseudo-terminal fed from standard input.
import os

master, slave = os.openpty()
print(os.ttyname(slave), flush=True)
while chunk := os.read(0, 1024):
    os.write(master, chunk)
